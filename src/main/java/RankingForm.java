import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** ランキング入力フォーム */
public class RankingForm extends Form implements CommandListener {

	Display display = null;
	GameScreen game = null;
	Command cancelCommand = null;   // キャンセル
	Command confirmCommand = null;  // 決定
	TextField nameField = null;  // 名前入力欄
	int rankIndex = 0;

	/** コンストラクタ */
	public RankingForm(Display display, GameScreen game) {
		super("Ranking");
		this.display = display;
		this.game = game;

		// コマンドとか追加
		this.cancelCommand = new Command("Cancellation", Command.BACK, 1);
		this.confirmCommand = new Command("Determination", Command.OK, 1);
		// The name is capped at 4 characters by the TextField maximum size.
		this.nameField = new TextField("The master, please leave behind the given name!", "", 4, TextField.ANY);

		this.addCommand(this.cancelCommand);
		this.addCommand(this.confirmCommand);
		this.setCommandListener(this);
		this.append(this.nameField);
	}

	/** フォームリセット */
	public void resetForm() {
		// Assumes the name field is item 0. It removes it and appends it again, then shows the
		// form.
		this.delete(0);
		this.append(this.nameField);
		this.display.setCurrent(this);
	}

	/** 名前入力開始 */
	public void beginEntry(int index) {
		// Clears the previous entry; the index given here is later written as the score.
		this.nameField.setString("");
		this.rankIndex = index;
	}

	/** コマンドイベント処理 */
	public void commandAction(Command c, Displayable d) {
		// Any command unlocks input and asks for a repaint, even when name entry is not active.
		this.game.inputLocked = false;
		this.game.repaintRequested = true;

		if (this.game.nameEntryActive) {
			if (c == this.cancelCommand) {
				// 登録キャンセル
				this.game.runStatus = 11;
				this.game.subState = 1;
				this.game.nameEntryActive = false;
				this.game.formShown = false;
				this.display.setCurrent(this.game);
			}

			// Re-checks the flag, so a cancel handled just above cannot also commit.
			if (c == this.confirmCommand && this.game.nameEntryActive) {
				// 登録決定
				String name = this.nameField.getString();
				// A blank or all-space name is replaced with a fixed default name.
				if (name.trim().length() == 0) {
					name = "Plays the family";
				}
				// Writes into the last slot, which updateRanking then sorts. rankNames must be at
				// least as long as rankScores.
				this.game.rankScores[this.game.rankScores.length - 1] = this.rankIndex;
				this.game.rankNames[this.game.rankScores.length - 1] = name;
				this.game.updateRanking();
				// Save comes after the update, so the stored ranking is already ordered.
				this.game.saveRanking();
				this.game.runStatus = 11;
				this.game.subState = 1;
				this.game.nameEntryActive = false;
				this.game.formShown = false;
				this.display.setCurrent(this.game);
			}
		}
	}
}

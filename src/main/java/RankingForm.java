/*
 * Form that asks for a player name after a game and records it in GameScreen's ranking arrays.
 * beginEntry clears the name field and stores the score. commandAction then handles the two
 * commands. On confirm it writes score and name into the last ranking slot, calls updateRanking
 * and then saveRanking. Both commands return the display to the game screen with runStatus 11 and
 * subState 1, and clear the entry flags.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** ランキング入力フォーム */
public class RankingForm extends Form implements CommandListener {

	Display display = null;
	GameScreen screen = null;
	Command cancelCommand = null;   // キャンセル
	Command confirmCommand = null;  // 決定
	TextField nameField = null;  // 名前入力欄
	int score = 0;

	/** コンストラクタ */
	public RankingForm(Display display, GameScreen screen) {
		super("Ranking");
		this.display = display;
		this.screen = screen;

		// コマンドとか追加
		this.cancelCommand = new Command("Cancellation", Command.BACK, 1);
		this.confirmCommand = new Command("Determination", Command.OK, 1);
		// Initial text is empty and the field accepts at most 4 characters of any kind.
		this.nameField = new TextField("The master, please leave behind the given name!", "", 4, TextField.ANY);

		this.addCommand(this.cancelCommand);
		this.addCommand(this.confirmCommand);
		this.setCommandListener(this);
		this.append(this.nameField);
	}

	/** フォームリセット */
	public void resetForm() {
		// Removes the item at index 0 and re-appends the same field; it relies on the form holding
		// at least one item, which the constructor guarantees.
		this.delete(0);
		this.append(this.nameField);
		this.display.setCurrent(this);
	}

	/** 名前入力開始 */
	public void beginEntry(int score) {
		// Clears the previous entry; the score is written into the ranking on confirm.
		this.nameField.setString("");
		// The score is held here until the confirm command copies it into the ranking.
		this.score = score;
	}

	/** コマンドイベント処理 */
	public void commandAction(Command c, Displayable d) {
		// Runs for every command, even when no name entry is active, so the screen is always
		// unlocked and redrawn.
		this.screen.inputLocked = false;
		this.screen.repaintRequested = true;

		if (this.screen.nameEntryActive) {
			if (c == this.cancelCommand) {
				// 登録キャンセル
				this.screen.runStatus = 11;
				this.screen.subState = 1;
				this.screen.nameEntryActive = false;
				this.screen.formShown = false;
				this.display.setCurrent(this.screen);
			}

			if (c == this.confirmCommand && this.screen.nameEntryActive) {
				// 登録決定
				String name = this.nameField.getString();
				// A name that is empty or only whitespace is replaced by the default text.
				if (name.trim().length() == 0) {
					name = "Plays the family";
				}
				// The new entry overwrites the last slot of both arrays, indexed by the length of
				// rankScores, so rankNames must be at least that long.
				this.screen.rankScores[this.screen.rankScores.length - 1] = this.score;
				this.screen.rankNames[this.screen.rankScores.length - 1] = name;
				this.screen.updateRanking();
				// Saving comes after updateRanking, so the stored ranking is the one updateRanking
				// leaves behind.
				this.screen.saveRanking();
				this.screen.runStatus = 11;
				this.screen.subState = 1;
				this.screen.nameEntryActive = false;
				this.screen.formShown = false;
				this.display.setCurrent(this.screen);
			}
		}
	}
}

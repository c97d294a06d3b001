/*
 * Runs the game's frame loop on its own thread, reading and changing the key flags, state numbers
 * and counters held on the GameScreen canvas. Each pass of run may first read a requested map and
 * then sleeps for a time that depends on the state. It then handles exactly one of four things, in
 * priority order: a pending message, a state transition, an open dialog, or the current state's
 * input. Last, it zeroes the key flags and repaints. Screen changes are requested through
 * nextStatus and transitionStep and applied step by step in processTransition. Sound goes through
 * the PlayerController, and the class also drives camera capture with colour counting and a
 * four-second microphone recording whose peak is written back to the canvas.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

/**
 * Extends Thread, so calling start() runs run() on a new thread, which loops while
 * gameCanvas.running is true.
 */
public class GameLoop extends Thread {


    /**
     * Camera player opened by startCamera, then closed and set to null by stopCamera.
     */
    private Player player;
    /**
     * Taken from the camera player after realize; analyzeSnapshot reads frames through it, so
     * snapshots are only taken between startCamera and stopCamera.
     */
    private VideoControl videoControl;
    /**
     * Set to false by analyzeSnapshot once a snapshot has been counted.
     */
    private boolean snapshotPending = false;
    /**
     * Colour-hunt progress from 0 to 4. analyzeSnapshot raises it by one when the colour for the
     * current stage (red, yellow, green, then blue) reaches 10000 pixels, and stopCamera reports
     * it as the number of colours found.
     */
    public int captureStage;

    /**
     * Chooses what the camera view does: true means colour counting, false means the brightness
     * check. analyzeSnapshot and stopCamera both branch on it.
     */
    public boolean dotBoard;

    /**
     * Canvas whose fields hold the run state, key flags and counters that this loop reads and
     * writes every frame.
     */
    GameScreen gameCanvas = null;
    /**
     * Application object; run calls exitApp on it when state 99 is reached.
     */
    Game game = null;
    RankingForm rankingForm = null;

    //帧速率控制
    long lastTick;//定时器
    /**
     * Both values are written only by throttle, which compares them to decide how long to sleep.
     */
    long currentTime;//当前时间


    /**
     * Created in the constructor. It holds the sound volumes, soundEnabled, and the playback state
     * and repeatCount read by checkPlayerStopped.
     */
    PlayerController engine;//玩家逻辑

    public static final int INITIAL_STAGE = 1;

    /**
     * Copies of the engine volumes, taken on entering state 7. They are restored when back leaves
     * that screen or closes the in-map volume preview.
     */
    public int savedBgmVolume;
    public int savedSeVolume;

    /**
     * Camera preview screen made by startCamera. analyzeSnapshot writes counts, level and the
     * warning flag into it, and stopCamera drops it.
     */
    CameraCanvas preview;
    /**
     * Set to a short marker when startCamera fails.
     */
    String statusText;
    /**
     * Per-snapshot ARGB buffer of width times height ints. It is allocated in analyzeSnapshot and
     * set to null once counting ends, so the array can be reclaimed between snapshots.
     */
    int pixels[];



    /**
     * Keeps the canvas and application references and creates the sound controller; no frames run
     * until start() is called.
     */
    public GameLoop(GameScreen canvasFromMain, Game appRoot) {
        this.gameCanvas = canvasFromMain;
        this.game = appRoot;
        //初始化玩家逻辑
        engine = new PlayerController();

    }

    public void tick() {
        if (gameCanvas.encounterState == 14) {

        }

    }
    /**
     * 根据玩家当前动作启动相应音效
     */
    public void playActionSound() {
        // Any action type outside these groups plays nothing. The same groups appear in
        // checkPlayerStopped, so a new action type needs adding in both places.
        if (gameCanvas.actionType == 22 || gameCanvas.actionType == 33) {
            engine.playTrain();      // 训练
        } else if (gameCanvas.actionType == 28 || gameCanvas.actionType == 29) {
            engine.playWater();      // 浇水
        } else if (gameCanvas.actionType == 21 || gameCanvas.actionType == 27
                || gameCanvas.actionType == 31 || gameCanvas.actionType == 32) {
            engine.playFertilize();      // 施肥
        } else if (gameCanvas.actionType == 23) {
            engine.playHarvest();      // 采收
        }
    }

    /**
     * 检测当前动作音效是否已结束，结束则重新播放
     */
    public void checkPlayerStopped() {
        // Replays the current action's sound only when the engine reports "stopped" with
        // repeatCount 0, and calls refresh before each replay. run calls this on every walking
        // frame, so a finished loop restarts within about one frame.
        if (gameCanvas.actionType == 23) {
            // 采收
            if (engine.state.equals("stopped") && engine.repeatCount == 0) {
                engine.refresh();
                engine.playHarvest();
            }
        } else if (gameCanvas.actionType == 22 || gameCanvas.actionType == 33) {
            // 训练
            if (engine.state.equals("stopped") && engine.repeatCount == 0) {
                engine.refresh();
                engine.playTrain();
            }
        } else if (gameCanvas.actionType == 21 || gameCanvas.actionType == 27
                || gameCanvas.actionType == 31 || gameCanvas.actionType == 32) {
            // 施肥
            if (engine.state.equals("stopped") && engine.repeatCount == 0) {
                engine.refresh();
                engine.playFertilize();
            }
        } else if (gameCanvas.actionType == 28 || gameCanvas.actionType == 29) {
            // 浇水
            if (engine.state.equals("stopped") && engine.repeatCount == 0) {
                engine.refresh();
                engine.playWater();
            }
        }
    }


//帧延迟
    public void pause(long millis) {
        // Sleeps the calling thread; if interrupted, it prints the trace and the frame simply runs
        // early.
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void throttle() {
        currentTime = System.currentTimeMillis();
        int delay;

        // Aims for at least 1 ms per call. If more than 1 ms has passed since lastTick, it still
        // sleeps 1 ms; otherwise it sleeps 1 minus the elapsed time. So 0 ms elapsed gives a 1 ms
        // sleep and exactly 1 ms elapsed gives 0.
        if (currentTime - lastTick > 1) delay = 1;
        else delay = 1 - (int) (currentTime - lastTick);


        try {
            Thread.sleep(delay);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Stores the time read before sleeping, so the next call's elapsed time includes this
        // sleep.
        lastTick = currentTime;
    }

    /**
     * 处理状态切换过渡：3 停止声音，2 执行切换并进入目标状态，1 重绘
     */
    public void processTransition() {
        // Step 3 only stops all sound. Step 2 applies the entry work for nextStatus and switches
        // state. Step 1 only asks for a repaint.
        if (gameCanvas.transitionStep == 3) {
            engine.stopAll();
        } else if (gameCanvas.transitionStep == 2) {
            // Lowered before the entry work so that work runs once, even though run calls this
            // method every frame while the step is non-zero.
            gameCanvas.transitionStep--;
            if (gameCanvas.nextStatus == 0) {
                // Entering state 0 resets both volumes to 50 and both on-screen levels to 10. Each
                // level is its volume divided by 5, the same scale state 7 uses.
                engine.seVolume = 50;
                engine.bgmVolume = 50;
                gameCanvas.seLevel = 10;
                gameCanvas.bgmLevel = 10;
            } else if (gameCanvas.nextStatus == 1) {
                // initMapData runs only while leftMap is false, so returning to a map after
                // leaving it keeps its data. loadMap and placePlayer run on every entry.
                if (!gameCanvas.leftMap) {
                    gameCanvas.initMapData();
                }
                gameCanvas.loadMap();
                gameCanvas.placePlayer();
            } else if (gameCanvas.nextStatus == 3) {
                engine.stopAll();
                // Returning to the base menu after leaving a map unloads the map and restores the
                // base view.
                if (gameCanvas.leftMap) {
                    gameCanvas.unloadMap();
                    gameCanvas.restoreBase();
                }
            } else if (gameCanvas.nextStatus == 1) {
                gameCanvas.cursorMove = 0;
                gameCanvas.menuIndex = 0;
            } else if (gameCanvas.nextStatus == 6) {
                // Restores the option last confirmed in state 6.
                gameCanvas.optionIndex = gameCanvas.savedOption;
            } else if (gameCanvas.nextStatus == 7) {
                gameCanvas.optionIndex = gameCanvas.volumeOption;
                // Snapshot of the volumes, so back in state 7 can undo any changes.
                savedBgmVolume = engine.bgmVolume;
                savedSeVolume = engine.seVolume;
            } else if (gameCanvas.nextStatus == 8) {
                gameCanvas.pageMode = 7;
                gameCanvas.pageLines = 5;
                // States 8, 9 and 13 all pass the same 136 argument to loadPage; only state 8 also
                // sets pageLines to 5.
                gameCanvas.loadPage(gameCanvas.statsText, 136);
            } else if (gameCanvas.nextStatus == 9) {
                gameCanvas.pageMode = 7;
                gameCanvas.loadPage(gameCanvas.noticeText, 136);
            } else if (gameCanvas.nextStatus == 13) {
                gameCanvas.pageMode = 7;
                gameCanvas.loadPage(gameCanvas.infoText, 136);
                // Page height is 70 when screenHeight is 176 and 140 otherwise. Scrolling starts
                // at 1, inside state 13's 0 to 10 range.
                if (gameCanvas.screenHeight == 176) {
                    gameCanvas.pageHeight = 70;
                } else {
                    gameCanvas.pageHeight = 140;
                }
                gameCanvas.scrollPos = 1;
            } else if (gameCanvas.nextStatus == 10) {
                // The cursor starts on 0 when sound is on and on 1 when it is off, matching state
                // 10's confirm, which maps 0 to on.
                if (engine.soundEnabled) {
                    gameCanvas.optionIndex = 0;
                } else {
                    gameCanvas.optionIndex = 1;
                }
            } else if (gameCanvas.nextStatus == 11) {
            }
            // The state switch happens here, after the entry work. nextStatus becomes -99, which
            // matches no state, and intChangeStep is zeroed.
            gameCanvas.runStatus = gameCanvas.nextStatus;
            gameCanvas.nextStatus = -99;
            gameCanvas.intChangeStep = 0;
        } else if (gameCanvas.transitionStep == 1) {
            gameCanvas.requestRepaint();
        }
    }


    // ── 相机控制部分 ────────────────────────────────────────────────────────────

    /**
     * 启动相机并显示预览画面
     */
    public void startCamera() {
        // playMode 10 clears dotBoard before the camera opens; other modes leave it unchanged.
        if (gameCanvas.playMode == 10) {
            dotBoard = false;
        }
        try {
            // Camera failures set statusText and close a player made before them; player or
            // videoControl may then be null, and stopCamera and analyzeSnapshot do not check for
            // that.
            player = Manager.createPlayer("capture://video");  //创建 Player 并打开摄像头流
            // The player must be realized before getControl can hand out the video control.
            player.realize();

            videoControl = (VideoControl) player.getControl("VideoControl");
            preview = new CameraCanvas(this, videoControl);
            // The preview replaces the game canvas on the display until stopCamera sets the canvas
            // back.
            gameCanvas.display.setCurrent(preview); //切换到相机预览界面
            player.start();
        } catch (IOException e) {
            statusText = "show 1";
        } catch (MediaException e) {
            statusText = "show 2";
            if (player != null) player.close();
        }
    }

    /**
     * 关闭相机，清理资源，恢复主游戏画面
     */
    public void stopCamera() {

        // Hides and deactivates each sprite of kind 15. The scan stops at the first null slot, so
        // only sprites packed at the front of the array are reached.
        for (int i = 0; i < gameCanvas.sprites.length; i++) {
            if (gameCanvas.sprites[i] == null) break;
            if (gameCanvas.sprites[i].kind == 15) {
                gameCanvas.sprites[i].visible = false;
                gameCanvas.sprites[i].active = false;
            }
        }

        // Closing releases the camera. The references are cleared so the next startCamera builds
        // fresh ones.
        player.close();
        player = null;
        videoControl = null;
        preview = null;
        // Play goes on walking, with the view's result as a message.
        gameCanvas.playMode = 1;
        // Example: in dot-board mode after two colour stages the message reads "Colours found: 2";
        // otherwise it shows the last measured brightness.
        gameCanvas.showMessage(dotBoard ? "Colours found: " + captureStage : "Brightness " + gameCanvas.brightness);
        gameCanvas.display.setCurrent(gameCanvas);
        gameCanvas.repaint();
        // Paints the canvas at once after it becomes current again, rather than waiting for the
        // next frame.
        gameCanvas.serviceRepaints();
        gameCanvas.requestRepaint();
    }


    /**
     * 录音 4 秒，提取最大音量并写入游戏画布
     */
    public void recordAudio() {
        // The level reads -1 until a recording is done, so a failed one shows no old level.
        gameCanvas.micLevel = -1;
        Player audioPlayer = null;
        try {
            // maxSample starts at 0, so a recording with only negative samples gives a level of 0.
            int maxSample = 0;
            int minSample = 0;

            ByteArrayOutputStream recordStream = new ByteArrayOutputStream();

            // 1. 创建音频捕获播放器
            audioPlayer = Manager.createPlayer(
                    "capture://audio?encoding=pcm&rate=16000&bits=16&channels=1");
            audioPlayer.realize();

            // 2. 初始化录音控制
            RecordControl recordControl = (RecordControl) audioPlayer.getControl("RecordControl");
            // Recorded bytes collect in memory; recording is armed before the player starts
            // capturing.
            recordControl.setRecordStream(recordStream);
            recordControl.startRecord();
            audioPlayer.start();

            // The first 70 bytes of the stream are skipped before samples are read, and the sample
            // count below subtracts the same 70.
            int dataOffset = 70;

            // 3. 等待 4 秒
            Thread.sleep(4000);

            // 4. 停止录音并提交数据
            recordControl.commit();
            audioPlayer.stop();

            // Example: 128070 bytes give (128070 - 70) / 2 = 64000 samples, which is four seconds
            // at 16000 per second. A stream shorter than 70 bytes gives a negative count, and the
            // loop does not run.
            int length = (recordStream.size() - dataOffset) / 2;
            System.out.println("lll===" + length);

            byte[] audioBuffer = recordStream.toByteArray();
            int sample = 0;

            // 5. 遍历音频采样（16 位小端），提取最大值
            for (int i = 0; i < length; i++) {
                // Little-endian: the second byte is the signed high byte and the first is masked
                // to 0..255. Example: bytes 0x34, 0x12 give 0x1234 = 4660, and bytes 0xFF, 0xFF
                // give -1.
                sample = (audioBuffer[dataOffset + 1] << 8)
                        | (audioBuffer[dataOffset] & 0xFF);

                // A sample of exactly 32000 is never taken as the maximum. The minimum is only
                // checked when the sample did not become the new maximum.
                if (sample > maxSample && sample != 32000) {
                    maxSample = sample;
                } else if (sample < minSample) {
                    minSample = sample;
                }

                dataOffset += 2;
            }

            // 6. 关闭并清理播放器
            if (audioPlayer != null) {
                // The success path stops, ends recording and closes the player here, then sets
                // audioPlayer to null so the finally block does not close it a second time.
                audioPlayer.stop();
                recordControl.stopRecord();
                audioPlayer.close();
                audioPlayer = null;

                // 7. 同步最大音量到游戏（超过 20000 时置标志）
                gameCanvas.micLevel = maxSample;
                // Example: a peak of 25000 sets micLevel to 25000 and micLoud to 1; a peak of
                // 15000 sets micLevel but leaves micLoud as it was.
                gameCanvas.micCounter = 0;
                // micLoud is only set to 1 here; the Voice entry clears it before each recording.
                // micCounter is reset each time a recording finishes.
                if (gameCanvas.micLevel > 20000) gameCanvas.micLoud = 1;
            }

        } catch (IOException e) {
        } catch (MediaException e) {
        } catch (InterruptedException e) {
        } finally {
            // After a failure the capture player is still open; close releases the microphone.
            if (audioPlayer != null) audioPlayer.close();
        }
    }

    /**
     * 从摄像头抓图并统计红/绿/蓝/黄四色像素数量，结果写入 gameCanvas
     */
    public void analyzeSnapshot() {
        try {
            // 1. 取一帧快照
            byte rawData[] = videoControl.getSnapshot(null);
            // The snapshot bytes are decoded into an Image kept on the canvas, and its size is
            // copied there too.
            gameCanvas.snapshotImage = Image.createImage(rawData, 0, rawData.length);

            short imgWidth = (short) gameCanvas.snapshotImage.getWidth();
            short imgHeight = (short) gameCanvas.snapshotImage.getHeight();
            gameCanvas.snapshotWidth = imgWidth;
            gameCanvas.snapshotHeight = imgHeight;

            // 2. 计算整体亮度
            int totalBrightness = 0;
            int redCount = 0, blueCount = 0, greenCount = 0, yellowCount = 0;

            // One int per pixel in ARGB form. getRGB uses the width as the scan length, so row y
            // starts at index y times width.
            pixels = new int[imgWidth * imgHeight];
            gameCanvas.snapshotImage.getRGB(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

            for (int i = 0; i < pixels.length; i++) {
                // Weights are red 1, green 6 and blue 3, which sum to 10. Dividing the total by
                // pixel count times 10 gives a weighted mean from 0 to 255. Example: an all-white
                // image scores 2550 per pixel and a brightness of 255.
                totalBrightness += ((pixels[i] & 0xFF0000) >> 16)
                        + ((pixels[i] & 0xFF00) >> 8) * 6
                        + (pixels[i] & 0xFF) * 3;
            }
            gameCanvas.brightness = totalBrightness / (imgWidth * imgHeight * 10);
            // The film view closes on the OK after a bright enough snapshot and warns after a dark
            // one; the dot board analyses every snapshot.
            preview.cameraLevel = dotBoard ? -1 : gameCanvas.brightness;
            // Example: brightness 80 outside dot-board mode shows the warning. In dot-board mode
            // the level is -1 and no warning is shown.
            preview.showWarning = !dotBoard && gameCanvas.brightness < 100;

            // 3. 统计四色像素
            int red, green, blue;
            blueCount = greenCount = yellowCount = 0;

            // A pixel adds to at most one of red, green and blue, since each test needs its
            // channel strictly above the other two. Yellow only needs red and green above blue, so
            // a pixel counted as red or green can also count as yellow.
            for (int i = 0; i < pixels.length; i++) {
                red = (pixels[i] & 0xFF0000) >> 16;
                green = (pixels[i] & 0xFF00) >> 8;
                blue = pixels[i] & 0xFF;

                redCount += isRed(red, green, blue);
                greenCount += isGreen(red, green, blue);
                blueCount += isBlue(red, green, blue);
                yellowCount += isYellow(red, green, blue);
            }

            // 4. 写入游戏画布和预览屏
            gameCanvas.redCount = redCount;
            gameCanvas.blueCount = blueCount;
            gameCanvas.greenCount = greenCount;
            gameCanvas.yellowCount = yellowCount;

            preview.redCount = gameCanvas.redCount;
            preview.yellowCount = gameCanvas.yellowCount;
            preview.greenCount = gameCanvas.greenCount;
            preview.blueCount = gameCanvas.blueCount;

            // 5. 清理并重置标志
            pixels = null;
            snapshotPending = false;

            // 6. 阶段推进
            if (captureStage == 0) {
                if (gameCanvas.redCount >= 10000) captureStage++;
            } else if (captureStage == 1) {
                if (gameCanvas.yellowCount >= 10000) captureStage++;
            } else if (captureStage == 2) {
                if (gameCanvas.greenCount >= 10000) captureStage++;
            } else if (captureStage == 3) {
                if (gameCanvas.blueCount >= 10000) {
                    captureStage++;
                    snapshotPending = false;
                }
            } else if (captureStage == 4) {
            }
            // Repaints the preview so it shows the new counts and warning.
            preview.repaint();
        } catch (MediaException e) {
        }
    }

    // ── 颜色识别 ────────────────────────────────────────────────────────────────

    /**
     * 判断像素是否为红色
     */
    public int isRed(int red, int green, int blue) {
        // Red must beat both other channels, exceed 128, and its double must lead the sum of the
        // others by more than 128. Example: 200, 50, 50 gives 400 - 100 = 300, so it counts; 150,
        // 100, 100 gives 100, so it does not. Returning 1 or 0 lets callers add the result to a
        // total.
        if (red <= green || red <= blue || red <= 128) return 0;
        if ((red * 2 - green - blue) <= 128) return 0;
        return 1;
    }

    /**
     * 判断像素是否为绿色
     */
    public int isGreen(int red, int green, int blue) {
        // Same test as isRed with green leading. Example: 60, 220, 60 gives 440 - 120 = 320, so it
        // counts.
        if (green <= red || green <= blue || green <= 128) return 0;
        if ((green * 2 - red - blue) <= 128) return 0;
        return 1;
    }

    /**
     * 判断像素是否为蓝色
     */
    public int isBlue(int red, int green, int blue) {
        // Same test with blue leading. Example: 120, 110, 170 passes the first check, but 340 -
        // 230 = 110, so it does not count.
        if (blue <= red || blue <= green || blue <= 128) return 0;
        if ((blue * 2 - red - green) <= 128) return 0;
        return 1;
    }

    /**
     * 判断像素是否为黄色
     */
    public int isYellow(int red, int green, int blue) {
        // Red and green must both be above blue and above 128. Example: 200, 200, 50 gives 200 +
        // 200 - 50 = 350, so it counts; 200, 120, 50 fails because green is not above 128.
        if (red <= blue || green <= blue || red <= 128 || green <= 128) return 0;
        if ((red + green - blue) <= 128) return 0;
        return 1;
    }

//游戏状态循环
    public void run() {
        // Each pass of the loop is one frame. The loop ends when running is cleared, or by the
        // return in state 99.
        while (gameCanvas.running) {
            // A value of 2 starts a map read. The state is 3 while readMap runs and back to 0
            // afterwards, even if parsing mapId or reading the map fails.
            if (gameCanvas.mapLoadState == 2) {
                gameCanvas.mapLoadState = 3;
                try {
                    gameCanvas.readMap(Integer.parseInt(gameCanvas.mapId));
                } catch (Exception e) {
                    System.out.println("read map error");
                }
                gameCanvas.mapLoadState = 0;
            }
            if (gameCanvas.debug) {
                System.out.println("runStatus = " + gameCanvas.runStatus);
                System.out.println("intChangeStep = " + gameCanvas.intChangeStep);
            }

            // frameCount goes from 9999 to 10000 and is then reset to 0, so outside this step it
            // stays within 0..9999.
            gameCanvas.frameCount++;//主帧计数器
            if (gameCanvas.frameCount > 9999) gameCanvas.frameCount = 0;
            //基于状态的帧延迟
            if (gameCanvas.runStatus == -3 || gameCanvas.runStatus == -2 || gameCanvas.runStatus == -1) {
                // The start-up states -3 to -1 take about 60 ms per frame. The time spent handling
                // the frame comes on top of every sleep here.
                pause(60);
            } else if (gameCanvas.runStatus == 1) {
//游戏中: playMode 为 2 时延迟 30ms，否则 1ms
                if (gameCanvas.playMode == 2) pause(30);
                else pause(1);
            } else {
//菜单:存在对话框时慢速
                if (gameCanvas.dialogState != 0) pause(50);
                else pause(1);
            }

            // Only one of these four branches runs per frame. A shown message blocks transitions,
            // dialogs and all state input until back or fire dismisses it.
            if (gameCanvas.messagePending) {
                if (gameCanvas.keyBack == 1 || gameCanvas.keyFire == 1) {
                    // Closing a message during map play restarts the action sound, unless the
                    // engine's repeatCount is non-zero.
                    if (gameCanvas.runStatus == 1 && engine.repeatCount == 0) playActionSound();
                    gameCanvas.messagePending = false;
                    gameCanvas.requestRepaint();
                }
            } else if (gameCanvas.transitionStep != 0) {
//过渡应用
                processTransition();
            } else if (gameCanvas.dialogState != 0) {
                // Fire closes the dialog and starts map play directly, setting runStatus to 1
                // without a transition. mapTimer starts at 12, and the map menu ignores keys until
                // it exceeds 35.
                if (gameCanvas.keyFire == 1) {
//清除对话框覆盖层
                    gameCanvas.overlayColor = 0xFF000000;
                    gameCanvas.dialogState = 0;
                    gameCanvas.startRequest = 1;
                    gameCanvas.mapTimer = 12;
                    gameCanvas.resetMapState();
                    gameCanvas.placePlayer();
                    engine.stopAll();
                    gameCanvas.runStatus = 1;
                    gameCanvas.requestRepaint();
                }
            }
//状态机的分发逻辑
            else {
                // Each case is one screen: 99 exits, -3 to -1 are timed start-up frames, 0 runs
                // updateTitle, 2 waits for select or fire, 3 is the base menu, 6 picks an option,
                // 7 sets volumes, 8 and 9 page text, 10 switches sound on or off, 11 waits for
                // back, 12 lists save slots, 13 scrolls info, and 1 is the map.
                switch (gameCanvas.runStatus) {
                    // Stops the loop, the sound and the app. The return skips the end-of-frame key
                    // clearing and repaint.
                    case 99://推出游戏
                        gameCanvas.running = false;
                        engine.stopAll();
                        game.exitApp();
                        return;

                    // Start-up spends 21 frames in -3, 11 in -2 and 16 in -1, then requests a
                    // transition to state 0. stepCounter is zeroed at each hand-over.
                    case -3:
                        if (++gameCanvas.stepCounter > 20) {
                            gameCanvas.runStatus = -2;
                            gameCanvas.stepCounter = 0;
                        }
                        break;

                    case -2://过渡帧
                        if (++gameCanvas.stepCounter > 10) {
                            gameCanvas.runStatus = -1;
                            gameCanvas.stepCounter = 0;
                        }
                        break;

                    case -1:
                        gameCanvas.logoCounter++;
                        if (++gameCanvas.stepCounter > 15) {
                            gameCanvas.nextStatus = 0;
                            gameCanvas.stepCounter = 0;
                            gameCanvas.transitionStep = 3;
                        }
                        break;

                    // updateTitle receives the frame number 1, 2, 3 and so on; at 52 a transition
                    // to state 2 is requested.
                    case 0:
                        gameCanvas.updateTitle(++gameCanvas.stepCounter);
                        if (gameCanvas.stepCounter >= 52) {
                            gameCanvas.nextStatus = 2;
                            gameCanvas.transitionStep = 3;
                        }
                        gameCanvas.requestRepaint();
                        break;

                    case 2:
                        // Select or fire moves to the base menu with a confirm sound. stepCounter
                        // is zeroed for the menu's cursor timing.
                        if (gameCanvas.keySelect == 1 || gameCanvas.keyFire == 1) {
                            gameCanvas.nextStatus = 3;
                            gameCanvas.stepCounter = 0;
                            gameCanvas.transitionStep = 3;
                            engine.playConfirm();
                            gameCanvas.requestRepaint();
                        }
                        break;

                    case 3:
//基地菜单
                        if (gameCanvas.dialogState == 0) {
                            // cursorMove records the cursor slide direction (1 up, 2 down). It is
                            // cleared once stepCounter, counting frames while it is set, passes 6.
                            if (gameCanvas.cursorMove > 0) gameCanvas.stepCounter++;
                            if (gameCanvas.stepCounter > 6) {
                                gameCanvas.stepCounter = 0;
                                gameCanvas.cursorMove = 0;
                            }
                            if (gameCanvas.keyUp == 1 || gameCanvas.keyLeft == 1) {
//向上箭头
                                engine.playCursor();
                                gameCanvas.menuIndex--;
                                gameCanvas.cursorMove = 1;
                                gameCanvas.stepCounter = 0;
                                if (gameCanvas.leftMap) {
                                }
                                // menuIndex wraps within 0..5: up from 0 gives 5, and down from 5
                                // gives 0.
                                if (gameCanvas.menuIndex < 0) gameCanvas.menuIndex = 5;
                                gameCanvas.requestRepaint();
                            } else if (gameCanvas.keyDown == 1 || gameCanvas.keyRight == 1) {
//向下箭头
                                engine.playCursor();
                                gameCanvas.menuIndex++;
                                gameCanvas.cursorMove = 2;
                                gameCanvas.stepCounter = 0;
                                if (gameCanvas.leftMap) {
                                }

                                if (gameCanvas.menuIndex > 5) gameCanvas.menuIndex = 0;
                                gameCanvas.requestRepaint();
                            } else if (gameCanvas.keySelect == 1 || gameCanvas.keyFire == 1) {
//选项
                                engine.playConfirm();
                                // Index 0 opens the new-game dialog, 1 the slot list (refreshed
                                // now, first slot selected), 2 volume, 3 the stats text, 4 the
                                // info text, and 5 exits through state 99.
                                if (gameCanvas.menuIndex == 0) {
                                    gameCanvas.dialogState = 1;
                                    gameCanvas.newGame = true;
                                } else if (gameCanvas.menuIndex == 1) {
                                    gameCanvas.nextStatus = 12;
                                    gameCanvas.transitionStep = 3;
                                    // slotListRefresh is true only around the refreshSlotList
                                    // call, the same pattern state 12 uses.
                                    gameCanvas.slotListRefresh = true;
                                    gameCanvas.refreshSlotList();
                                    gameCanvas.slotListRefresh = false;
                                    gameCanvas.slotIndex = 0;
                                } else if (gameCanvas.menuIndex == 2) {
                                    gameCanvas.nextStatus = 7;
                                    gameCanvas.transitionStep = 3;
                                } else if (gameCanvas.menuIndex == 3) {
                                    gameCanvas.nextStatus = 8;
                                    gameCanvas.transitionStep = 3;
                                } else if (gameCanvas.menuIndex == 4) {
                                    gameCanvas.nextStatus = 13;
                                    gameCanvas.transitionStep = 3;
                                } else if (gameCanvas.menuIndex == 5) {
                                    gameCanvas.nextStatus = 99;
                                    gameCanvas.transitionStep = 3;
                                } else if (gameCanvas.menuIndex == 6) {
                                    gameCanvas.nextStatus = 9;
                                    gameCanvas.transitionStep = 3;
                                } else if (gameCanvas.menuIndex == 7) {//推出游戏
                                    gameCanvas.runStatus = 99; // 终了
                                }
                                gameCanvas.requestRepaint();
                            } else if (gameCanvas.leftMap && gameCanvas.keyBack == 1) {
                            }
                        }
                        break;

                    case 8:
                    case 9:
                        // Up and down page through the loaded text; back returns to the base menu.
                        if (gameCanvas.keyUp == 1) {
                            gameCanvas.pageUp();
                            gameCanvas.requestRepaint();
                        } else if (gameCanvas.keyDown == 1) {
                            gameCanvas.pageDown();
                            gameCanvas.requestRepaint();
                        } else if (gameCanvas.keyBack == 1) {
                            gameCanvas.nextStatus = 3;
                            gameCanvas.transitionStep = 3;
                            gameCanvas.requestRepaint();
                        }
                        break;

                    case 10:
                        if (gameCanvas.keyLeft == 1 || gameCanvas.keyRight == 1) {
                            // Left or right toggles optionIndex between 0 and 1: (0 + 1) % 2 = 1
                            // and (1 + 1) % 2 = 0.
                            gameCanvas.optionIndex++;
                            gameCanvas.optionIndex = gameCanvas.optionIndex % 2;
                            if (gameCanvas.optionIndex == 0) {
                                engine.muteFlag = true;
                                engine.muteFlag = false;
                            }
                            gameCanvas.requestRepaint();
                        }
                        if (gameCanvas.keyBack == 1) //返回
                        {
                            gameCanvas.nextStatus = 3;
                            gameCanvas.transitionStep = 3;
                            gameCanvas.requestRepaint();
                        } else if (gameCanvas.keySelect == 1 || gameCanvas.keyConfirm == 1) {
                            engine.playConfirm();
                            gameCanvas.nextStatus = 3;
                            gameCanvas.transitionStep = 3;
                            if (gameCanvas.optionIndex == 0) engine.soundEnabled = true;
                            else engine.soundEnabled = false;

                            gameCanvas.requestRepaint();
                        }
                        break;

                    case 6:
                        // Same cursor-slide timing as the base menu.
                        if (gameCanvas.cursorMove > 0) gameCanvas.stepCounter++;
                        if (gameCanvas.stepCounter > 6) {
                            gameCanvas.stepCounter = 0;
                            gameCanvas.cursorMove = 0;
                        }
                        if (gameCanvas.keyLeft == 1) {
                            gameCanvas.optionIndex--;
                            // optionIndex is clamped to 0..7, not wrapped. Confirm stores it in
                            // savedOption; after back, the next entry restores the saved value.
                            gameCanvas.optionIndex = Math.max(gameCanvas.optionIndex, 0);
                            gameCanvas.cursorMove = 1;
                            gameCanvas.requestRepaint();
                        } else if (gameCanvas.keyRight == 1) {
                            gameCanvas.optionIndex++;
                            gameCanvas.optionIndex = Math.min(gameCanvas.optionIndex, 7);
                            gameCanvas.cursorMove = 2;
                            gameCanvas.requestRepaint();
                        } else if (gameCanvas.keyBack == 1) {
                            gameCanvas.nextStatus = 3;
                            gameCanvas.transitionStep = 3;
                            gameCanvas.requestRepaint();
                        } else if (gameCanvas.keySelect == 1 || gameCanvas.keyConfirm == 1) {
                            gameCanvas.nextStatus = 3;
                            gameCanvas.transitionStep = 3;
                            gameCanvas.savedOption = gameCanvas.optionIndex;
                            gameCanvas.requestRepaint();
                        }
                        break;

                    case 12:
                        // Keys are ignored once a start has been requested.
                        if (gameCanvas.startRequest == 0) {
                            if (gameCanvas.keyUp == 1)//上
                            {
                                // slotIndex is clamped to 0..9, and the list is refreshed on each
                                // move.
                                gameCanvas.slotIndex--;
                                if (gameCanvas.slotIndex < 0) gameCanvas.slotIndex = 0;
                                gameCanvas.slotListRefresh = true;
                                gameCanvas.refreshSlotList();
                                gameCanvas.slotListRefresh = false;
                                gameCanvas.requestRepaint();

                            } else if (gameCanvas.keyDown == 1)//下
                            {
                                gameCanvas.slotIndex++;
                                if (gameCanvas.slotIndex > 9) gameCanvas.slotIndex = 9;
                                gameCanvas.slotListRefresh = true;
                                gameCanvas.refreshSlotList();
                                gameCanvas.slotListRefresh = false;
                                gameCanvas.requestRepaint();
                            } else if (gameCanvas.keyBack == 1)//返回
                            {
                                gameCanvas.nextStatus = 3;
                                gameCanvas.transitionStep = 3;
                                gameCanvas.requestRepaint();
                            } else if (gameCanvas.keySelect == 1 || gameCanvas.keyFire == 1) {
                                // A slot whose date equals "0000/00/00" cannot be started;
                                // selecting it only repaints.
                                if (!gameCanvas.slotDates[gameCanvas.slotIndex].equals("0000/00/00")) {
//游戏开始
                                    gameCanvas.startRequest = 1;
                                    gameCanvas.newGame = false;
                                }

                                gameCanvas.requestRepaint();
                            }
                        }
                        break;


                    case 13:
                        if (gameCanvas.keyUp == 1)//up
                        {
                            // scrollPos stays within 0..10.
                            gameCanvas.scrollPos--;
                            if (gameCanvas.scrollPos < 0) gameCanvas.scrollPos = 0;
                            gameCanvas.requestRepaint();
                        } else if (gameCanvas.keyDown == 1)//down
                        {
                            gameCanvas.scrollPos++;
                            if (gameCanvas.scrollPos > 10) gameCanvas.scrollPos = 10;
                            gameCanvas.requestRepaint();
                        } else if (gameCanvas.keyBack == 1)//返回
                        {
                            gameCanvas.nextStatus = 3;
                            gameCanvas.transitionStep = 3;
                            gameCanvas.requestRepaint();
                        }
                        break;
                    case 7:
                        // arrowState shows which arrow acted this frame: 1 left, 2 right, 0 none
                        // or at a limit.
                        gameCanvas.arrowState = 0;
                        if (gameCanvas.keyUp == 1) {
                            // Up and down both flip between adjusting music and adjusting effects.
                            gameCanvas.adjustBgm = !gameCanvas.adjustBgm;
                            gameCanvas.requestRepaint();
                        } else if (gameCanvas.keyDown == 1) {
                            gameCanvas.adjustBgm = !gameCanvas.adjustBgm;
                            gameCanvas.requestRepaint();
                        } else if (gameCanvas.keyLeft == 1 || gameCanvas.keyAltLeft == 1) {
//arrowleft
                            if (gameCanvas.adjustBgm) {
                                // Levels run 0..20, and volume is level times 5, so 0..100.
                                // Example: bgmLevel 10 pressed left becomes 9, giving bgmVolume
                                // 45. At 0 the level stays 0 and arrowState drops to 0.
                                gameCanvas.bgmLevel--;
                                gameCanvas.arrowState = 1;
                                if (gameCanvas.bgmLevel < 0) {
                                    gameCanvas.bgmLevel = 0;
                                    gameCanvas.arrowState = 0;
                                }
                                engine.bgmVolume = gameCanvas.bgmLevel * 5;
                                engine.bgmTarget = true;
                                engine.refresh();
                                engine.playPreview();
                            } else {
                                gameCanvas.seLevel--;
                                gameCanvas.arrowState = 1;
                                if (gameCanvas.seLevel < 0) {
                                    gameCanvas.seLevel = 0;
                                    gameCanvas.arrowState = 0;
                                }
                                engine.seVolume = gameCanvas.seLevel * 5;
                                engine.bgmTarget = false;
                                engine.refresh();
                                engine.playCursor();
                            }
                            gameCanvas.requestRepaint();
                        } else if (gameCanvas.keyRight == 1 || gameCanvas.keyAltRight == 1) {
//向右箭头
                            if (gameCanvas.adjustBgm) {
                                // At 20 the level stays at 20 and arrowState drops to 0.
                                gameCanvas.bgmLevel++;
                                gameCanvas.arrowState = 2;
                                if (gameCanvas.bgmLevel > 20) {
                                    gameCanvas.bgmLevel = 20;
                                    gameCanvas.arrowState = 0;
                                }
                                engine.bgmVolume = gameCanvas.bgmLevel * 5;
                                engine.bgmTarget = true;
                                engine.refresh();
                            } else {
                                gameCanvas.seLevel++;
                                gameCanvas.arrowState = 2;
                                if (gameCanvas.seLevel > 20) {
                                    gameCanvas.seLevel = 20;
                                    gameCanvas.arrowState = 0;
                                }
                                engine.seVolume = gameCanvas.seLevel * 5;
                                engine.bgmTarget = false;
                                engine.refresh();
                                engine.playCursor();
                            }
                            gameCanvas.requestRepaint();
                        } else if (gameCanvas.keyBack == 1)//return
                        {
                            // Back restores the volumes saved on entry and recomputes the levels;
                            // for example, a saved 45 gives level 9.
                            gameCanvas.nextStatus = 3;
                            gameCanvas.transitionStep = 3;
                            engine.bgmVolume = savedBgmVolume;
                            engine.seVolume = savedSeVolume;
                            gameCanvas.bgmLevel = engine.bgmVolume / 5;
                            gameCanvas.seLevel = engine.seVolume / 5;

                            gameCanvas.requestRepaint();
                        } else if (gameCanvas.keySelect == 1 || gameCanvas.keyFire == 1) {
                            engine.playConfirm();
                            gameCanvas.nextStatus = 3;
                            gameCanvas.transitionStep = 3;
                            // Confirm keeps the new volumes and calls saveSettings.
                            gameCanvas.saveSettings();
                            gameCanvas.requestRepaint();
                        }


                        // Checked every frame of this state: sound is enabled whenever either
                        // level is above 0 and disabled when both are 0.
                        if (gameCanvas.bgmLevel > 0 || gameCanvas.seLevel > 0) engine.soundEnabled = true;
                        if (gameCanvas.bgmLevel == 0 && gameCanvas.seLevel == 0) engine.soundEnabled = false;
                        break;

                    case 11:
                        if (gameCanvas.keyBack == 1) {
                            gameCanvas.keyBack = 0;
                            gameCanvas.nextStatus = 3;
                            gameCanvas.transitionStep = 3;
                            gameCanvas.requestRepaint();
                        }
                        break;


                    case 1:
//地图
                        if (gameCanvas.mapMenuOpen) {
                            // Until mapTimer exceeds 35, the map menu only repaints and ignores
                            // keys.
                            if (gameCanvas.mapTimer > 35) {
                                if (gameCanvas.keyUp == 1 || gameCanvas.keyLeft == 1 || gameCanvas.keyDown == 1 || gameCanvas.keyRight == 1) {
                                    // Any arrow key flips confirmYes.
                                    if (gameCanvas.confirmYes) gameCanvas.confirmYes = false;
                                    else gameCanvas.confirmYes = true;
                                    gameCanvas.requestRepaint();
                                } else if (gameCanvas.keyBack == 1) {
//back
                                    gameCanvas.confirmYes = false;
                                    gameCanvas.nextStatus = 3;
                                    gameCanvas.transitionStep = 3;
                                    gameCanvas.leftMap = true;
                                    gameCanvas.mapMenuOpen = false;

                                    gameCanvas.requestRepaint();
                                } else if (gameCanvas.keySelect == 1 || gameCanvas.keyFire == 1) {
                                    engine.playConfirm();
// yes
                                    if (gameCanvas.confirmYes) {
                                        if (gameCanvas.targetMap == -1) {
                                            gameCanvas.nextStatus = 3;
                                            gameCanvas.transitionStep = 3;
                                            gameCanvas.confirmYes = false;
                                            gameCanvas.leftMap = true;
                                        } else {
// 改变地图
                                            gameCanvas.slotIndex = gameCanvas.targetMap;
                                            gameCanvas.startRequest = 1;
                                            gameCanvas.newGame = false;
                                        }

                                    }
                                    // no
                                    else {
                                        gameCanvas.nextStatus = 3;
                                        gameCanvas.transitionStep = 3;
                                        gameCanvas.confirmYes = false;
                                        gameCanvas.leftMap = true;
                                    }
                                    gameCanvas.mapMenuOpen = false;
                                    gameCanvas.requestRepaint();
                                }
                            } else {
                                gameCanvas.requestRepaint();
                            }
                        } else if (gameCanvas.walkLocked) {

                        } else {
//在地图上行走
                            if (gameCanvas.keyBack == 1 && !gameCanvas.messagePending) {
                                // Back in normal play opens the select menu (playMode 5) when no
                                // encounter or event is running. In encounter 8 it first moves the
                                // encounter to 10, resets the hero frame, and maps animState 4 and
                                // 6 to 0 and 5 and 7 to 1. Other encounter states only repaint.
                                if (gameCanvas.playMode == 1) {
                                    // 普通
                                    if (gameCanvas.encounterState == 0 && !gameCanvas.eventActive) {
                                        gameCanvas.playMode = 5;//select
                                        gameCanvas.selectCursor = 0;
                                    } else if (gameCanvas.encounterState == 8 || gameCanvas.encounterState == 2) {
                                        if (gameCanvas.encounterState == 8) {
                                            gameCanvas.encounterState = 10;

                                            gameCanvas.hero.frame = 0;
                                            //更改动画状态
                                            if (gameCanvas.hero.animState == 4) gameCanvas.hero.animState = 0;
                                            else if (gameCanvas.hero.animState == 6) gameCanvas.hero.animState = 0;
                                            else if (gameCanvas.hero.animState == 5) gameCanvas.hero.animState = 1;
                                            else if (gameCanvas.hero.animState == 7) gameCanvas.hero.animState = 1;

                                            gameCanvas.approaching = false;
                                            gameCanvas.alerted = false;

                                        }
                                        gameCanvas.playMode = 5;//select
                                        gameCanvas.selectCursor = 0;
                                    }

                                    gameCanvas.requestRepaint();
                                } else if (gameCanvas.playMode == 5)//select
                                {
                                    // Back in select closes the innermost open layer in order:
                                    // info, then detail, then the volume preview (restoring saved
                                    // volumes and replaying the action sound). Otherwise it
                                    // returns to normal play, unless selectLocked is set.
                                    if (gameCanvas.infoOpen) gameCanvas.infoOpen = false;
                                    else if (gameCanvas.detailOpen) gameCanvas.detailOpen = false;
                                        //恢复保存的音量
                                    else if (gameCanvas.volumePreview) {
                                        gameCanvas.volumePreview = false;
                                        engine.bgmVolume = savedBgmVolume;
                                        engine.seVolume = savedSeVolume;
                                        gameCanvas.bgmLevel = engine.bgmVolume / 5;
                                        gameCanvas.seLevel = engine.seVolume / 5;
                                        engine.refresh();
                                        playActionSound();
                                    } else if (!gameCanvas.selectLocked) gameCanvas.playMode = 1;

                                    gameCanvas.requestRepaint();
                                }
                            } else if (gameCanvas.keySelect == 1 && gameCanvas.playMode == 1) {
                                // Select starts a fight (playMode 3) in free play with nothing
                                // busy or pending, or during encounter 8 or 2.
                                if (gameCanvas.encounterState == 0 && !gameCanvas.eventActive && gameCanvas.busyCount == 0 && gameCanvas.startRequest == 0) {
                                    gameCanvas.playMode = 3;
                                    gameCanvas.fightStarted = true;
                                    gameCanvas.fightTurn = 0;
                                    gameCanvas.fightFrame = 0;
                                    gameCanvas.fightScore = 0;
                                    // cardPages is cardCount divided by 9, rounded up: 10 cards
                                    // give 1 + 1 = 2 pages, 18 give 2, and 0 give 0.
                                    gameCanvas.cardPages = gameCanvas.cardCount / 9 + (gameCanvas.cardCount % 9 == 0 ? 0 : 1);
                                    gameCanvas.startFight();
                                    gameCanvas.fightPhase = 1;
                                    // keySelect is cleared here as well as at the end of the
                                    // frame.
                                    gameCanvas.keySelect = 0;
                                } else if (gameCanvas.encounterState == 8 || gameCanvas.encounterState == 2) {
                                    if (gameCanvas.encounterState == 8) {
                                        gameCanvas.encounterState = 10;
                                        gameCanvas.hero.frame = 0;
                                        gameCanvas.approaching = false;
                                        gameCanvas.alerted = false;
                                    }
                                    gameCanvas.playMode = 3;
                                    gameCanvas.fightStarted = true;
                                    gameCanvas.fightTurn = 0;
                                    gameCanvas.fightFrame = 0;
                                    gameCanvas.fightScore = 0;
                                    gameCanvas.cardPages = gameCanvas.cardCount / 9 + (gameCanvas.cardCount % 9 == 0 ? 0 : 1);

                                    gameCanvas.startFight();
                                    gameCanvas.fightPhase = 1;
                                    gameCanvas.keySelect = 0;
                                }

                                gameCanvas.requestRepaint();
                            }
                            // Runs on every walking frame, including frames where a key was
                            // handled.
                            checkPlayerStopped();
// 行人步行
                            gameCanvas.updateWalkers();
                        }
                        break;

                }
            }
            // Every listed key flag is zeroed after each frame, so a press is seen in at most one
            // frame. State 99 returns before reaching this.
            gameCanvas.keyFlags = gameCanvas.keyUp = gameCanvas.keyDown = gameCanvas.keyLeft = gameCanvas.keyRight = gameCanvas.keyFire
                    = gameCanvas.keySelect = gameCanvas.keyBack = gameCanvas.keyConfirm = gameCanvas.keyAltLeft = gameCanvas.keyAltRight = 0;
            // repaint followed by serviceRepaints paints the canvas before the next frame starts.
            gameCanvas.repaint();
            gameCanvas.serviceRepaints();
            if (gameCanvas.debug) {
                System.out.println("runFinish");
            }
        }

    }


}

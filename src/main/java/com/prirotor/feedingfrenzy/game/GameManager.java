/*
 * Runs a game session on the main thread's message queue. When a stage is chosen, it turns the
 * stage into a layer stack that holds a spawner of opponent fish and the bubbles, adds a second
 * stack that holds the player fish, and hands both to the SceneController. Touch moves steer the
 * player and scroll the camera near the screen edges. Each finished stack comes back through
 * onActionFinished, where a hit either grows the player, ending the stage once it reaches maxSize,
 * or ends the stage as a loss. The bitmap cache and scene must be set before init, and the fish
 * table before the first size change. Compact mode uses a smaller scene and has no stage menu, no
 * player fish and no ambient sound loop.
 */
package com.prirotor.feedingfrenzy.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.prirotor.feedingfrenzy.GameSettings;
import com.prirotor.feedingfrenzy.SoundPlayer;
import com.prirotor.feedingfrenzy.curve.FrameInfo;
import com.prirotor.feedingfrenzy.curve.Record;
import com.prirotor.feedingfrenzy.graphics.AnimatedBitmap;
import com.prirotor.feedingfrenzy.graphics.BitmapCache;
import com.prirotor.feedingfrenzy.graphics.BubbleLayer;
import com.prirotor.feedingfrenzy.graphics.Fish;
import com.prirotor.feedingfrenzy.graphics.LayerStack;
import com.prirotor.feedingfrenzy.graphics.SizeChangedListener;
import com.prirotor.feedingfrenzy.graphics.SpawnLayer;
import com.prirotor.feedingfrenzy.graphics.SpriteLayer;
import com.prirotor.feedingfrenzy.graphics.StageListener;
import com.prirotor.feedingfrenzy.graphics.StageSelectMenu;
import com.prirotor.feedingfrenzy.graphics.StaticImage;
import com.prirotor.feedingfrenzy.util.ImageUtil;

import java.util.ArrayList;
import java.util.Random;

public class GameManager extends Handler implements ActionListener, StageListener, SizeChangedListener{
	private static final String TAG = "GameManager"; 
	private static final int SFX_WATER1 = 2;
	private static final int SFX_WATER2 = 3;
	private static final int SFX_HIT = 4;
	/**
	 * MSG_PLAY_SOUND plays one ambient sound and requeues itself; MSG_PAUSE_SOUND cancels that
	 * loop.
	 */
	private static final int MSG_PLAY_SOUND = 1;
	private static final int MSG_PAUSE_SOUND = 2;
	/**
	 * FrameInfo per stage; buildStages adds them in order, so list position equals stage index.
	 */
	private ArrayList stages;
	private BitmapCache bitmapCache;
	private Fish player;
	private Rect screenRect;
	private SceneController scene;
	/**
	 * Last touch position, updated on every event so each move's delta is measured from the one
	 * before.
	 */
	private Point lastTouch;
	private boolean dragging;
	/**
	 * Width of the edge band, per axis, in which a drag scrolls the camera.
	 */
	private Point margin;
	private boolean compact;
	/**
	 * True only outside compact mode; it gates the ambient sound loop.
	 */
	private boolean autoMode;
	private Random random;
	private GameCallback callback;
	/**
	 * One eighth of the shorter screen side; the base for player and opponent sizes.
	 */
	private int tileSize;
	private Context context;
	private Rect sceneRect;
	private LayerStack stageAction;
	private LayerStack playerAction;
	private FrameInfo currentStage;
	private BubbleLayer bubbles;
	private FishTable fishTable;
	private StaticImage background;
	private StageSelectMenu stageMenu;
	/**
	 * Pool that the sound loop picks from, one entry at random.
	 */
	private static int[] sfxIds = new int[] {
		0,  
		SFX_WATER1,
		SFX_WATER2,
	};
	private SoundPlayer soundPlayer;
	private GameSettings settings;
	
	public GameManager(Context c, boolean compact) {
		// The main looper makes handleMessage run on the UI thread, where the delayed sound
		// messages arrive.
		super(c.getMainLooper());
		this.context = c;
		this.compact = compact;
		autoMode = !compact;
		//initialize sound player
		soundPlayer = new SoundPlayer(c);
		settings = GameSettings.getInstance(c);
		random = new Random(System.currentTimeMillis());
	} 

	/**
	 * Normal density with mean 0 and sigma 0.8, which peaks near 0.499 at v = 0. createFishes
	 * passes i/count in [0, 1), so later entries get lower speeds; for four fish the speeds are
	 * about 0.50, 0.48, 0.41 and 0.32.
	 */
	private float gaussian(float v) {
		float u = 0;
		float sigma = 0.8f;
		float scale = (float) (1f / (sigma * Math.sqrt(2 * Math.PI)));
		return (float) Math.exp(-(v - u) * (v - u) / (2 * sigma * sigma)) * scale;
	}

	private void addStage(int index, int maxSize, int[] fishIndices) {
		FrameInfo f = createStage(index, maxSize, fishIndices);
		stages.add(f);
	}

	private void finishStage(boolean succeeded) {
		bubbles.clear();
		scene.removeAction(playerAction);
		scene.removeAction(stageAction);
		if (callback != null)
			callback.onStageFinished(succeeded);
		// The callback saves the progress, so the menu unlocks what is saved from then on.
		if (succeeded) 
			stageMenu.setUnlockedCount(settings.getStage()+1);
		// The delayed message cancels the ambient loop one second after the stage ends, not at
		// once.
		sendEmptyMessageDelayed(MSG_PAUSE_SOUND, 1000);
	}
	
	/**
	 * Returns null for a record with no names. Otherwise it returns one slot per name; a slot
	 * stays null, with an error logged, when the cache lacks that name.
	 */
	private Bitmap[] loadBitmaps(Record type) {
		String[] names = type.names;
		if (names == null || names.length == 0)
			return null;
		Bitmap[] bm = new Bitmap[type.names.length];
		for (int i = 0; i < names.length; ++i) {
			String name = names[i];
			Bitmap b = bitmapCache.get(name);
			if (b == null)
				Log.e(TAG, "can't load bitmap from cache " + name);
			bm[i] = b;
		}
		return bm;
	}

	/**
	 * Builds one sprite per id in the stage, in list order; an unknown id leaves its slot null.
	 * Sprite numbers start at 1. Position i sets both the speed factor and the size: with tileSize
	 * 60, the fourth fish (i = 3) gets (1 + 0.2 × 3) × 60 = 96, or 78 in compact mode.
	 */
	private SpriteLayer[] createFishes(FrameInfo level) {
		int[] fishIndices = level.fishIds;
		int count = fishIndices.length;
		SpriteLayer[] sprites = new SpriteLayer[count];
		for (int i = 0; i < count; ++i) {
			final int id = fishIndices[i];
			Record type = fishTable.getFishType(id);
			if (type != null) {
				Bitmap[] bm = loadBitmaps(type); 
				SpriteLayer sprite = new SpriteLayer(i+1);
				sprite.setFrames(bm, type.frameDuration);
				sprite.setVelocity(type.velocity, type.velocity/2);
				float speed = gaussian((float)i/count);
				Log.d(TAG, "factory " + speed);
				sprite.setSpeed(speed);
				sprite.setBounds(sceneRect);
				float sizeRatio = 0.2f;
				if (compact) sizeRatio = 0.1f;
				int size = (int) ((1+sizeRatio*i)*tileSize);
				sprite.setTargetSize(size);
				sprites[i] = sprite;
			}
		}
		return sprites;
	}
	
	private FrameInfo createStage(int index, int maxSize, int[] fishIndices) {
		FrameInfo stage = new FrameInfo(index);
		stage.fishIds = fishIndices;
		stage.maxSize = maxSize;
		stage.background = "background_level0.jpg";
		return stage;
	}

	private void reportProgress(float progress) {
		if (callback != null) 
			callback.onProgress(progress);
	}
	
	/**
	 * While dragging, a move shifts the player by the finger's delta. When the finger is inside
	 * the edge margin, the camera instead steps one hundredth of the view that way, and the player
	 * moves by that same step, so it keeps its place on screen.
	 */
	private void handleTouch(int action, int x, int y) {
		if (player == null)
			return;

		Point scroll = scene.getScroll();
		if (action == MotionEvent.ACTION_UP) {
			dragging = true;
		}  else if (action == MotionEvent.ACTION_MOVE) {
			if (dragging) {
				int dx = x - lastTouch.x;
				int dy = y - lastTouch.y;
				int vw = screenRect.width();
				int vh = screenRect.height();
				int sceneWidth = sceneRect.width();
				int sceneHeight = sceneRect.height();
				int mx = margin.x; 
				int my = margin.y; 
				
				int stepX = vw / 100, stepY = vh / 100;
				int cameraStepX = 0, cameraStepY = 0;
				if (x > vw-mx) {
					cameraStepX = stepX; 
				} else if (x < mx) {
					cameraStepX = -stepX;
				}
				if (y > vh - my) {
					cameraStepY = stepY; 
				} else if (y < my) {
					cameraStepY = -stepY;
				}
				// The clamp keeps the scroll between 0 and scene size minus view size. For
				// example, view 800, scene 1200, scroll 396 and step 8 give a step of 4; at scroll
				// 400 the step is 0, so the finger delta is used again.
				cameraStepX = Math.max(-scroll.x,
						Math.min(cameraStepX, sceneWidth - vw - scroll.x));
				cameraStepY = Math.max(-scroll.y,
						Math.min(cameraStepY, sceneHeight - vh - scroll.y));
				if (cameraStepX != 0) dx = cameraStepX;
				if (cameraStepY != 0) dy = cameraStepY;
				scene.moveCamera(cameraStepX, cameraStepY);
				Point p = scene.getScroll();
				Point position = player.getPosition();
				// keep the player inside the visible area
				dx = Math.min(p.x + vw - position.x, Math.max(p.x - position.x, dx));
				dy = Math.min(p.y + vh - position.y, Math.max(p.y - position.y, dy));
					
				player.move(dx, dy);
			}
		}
		// Recorded for every event, including ones that do not move the player.
		lastTouch.set(x, y);
	}

	private void startStage(FrameInfo level) {
		LayerStack action = createAction(level);
		scene.addAction(action);
		stageAction = action;
		if (player != null) {
			player.reset();
			// The starting score is 1 plus one per five stages, so stages 0–4 start at 1 and
			// stages 20–24 at 5.
			player.setScore(1+level.index/5);
			player.setMaxSize(level.maxSize);
			player.setGrowthFactor(level.fishIds.length);//use fish count in this level
			Point scroll = scene.getScroll();
			// Centred in the current view; for example, scroll (200, 120) on an 800×480 screen
			// gives (600, 360).
			player.centerAt(scroll.x+screenRect.width()/2, scroll.y+screenRect.height()/2);
			playerAction = new LayerStack();
			playerAction.setSelected(1);
			playerAction.addLayer(player);
			scene.addAction(playerAction);
		}
		// Set here because onActionFinished reads its index and maxSize for every hit.
		currentStage = level;
		if (autoMode) {
			// A loop already queued, such as the menu's, is replaced, so only one plays.
			removeMessages(MSG_PLAY_SOUND);
			sendEmptyMessage(MSG_PLAY_SOUND);
		}
	}

	/**
	 * recomputeWeights is called only after the last sprite is added. The same bubble layer
	 * instance goes into every stage's stack.
	 */
	private LayerStack createAction(FrameInfo level) {
		Rect bounds = sceneRect;
		SpawnLayer spawner = new SpawnLayer();
		spawner.setBounds(bounds.left, bounds.top, bounds.right,
				bounds.bottom);
		SpriteLayer[] fishes = createFishes(level);
		for (SpriteLayer sprite : fishes) {
			spawner.addSprite(sprite);
		}
		spawner.recomputeWeights();
		spawner.setBaseInterval(2000);
		spawner.setJitter(1000);
		spawner.setSpawnCount(compact ? 1 : 3);
		LayerStack action = new LayerStack();
		action.addLayer(spawner);
		action.addLayer(bubbles);
		return action;
	}

	/**
	 * Disabling the menu makes dispatchTouch route later touches to handleTouch.
	 */
	private void showHud(int stage) { 
		stageMenu.setEnabled(false);
		if (callback != null) {
			callback.onStageChanged(stage);
			callback.setHudVisible(true);
		}
	}

	/**
	 * Builds 25 stages in five groups of five. Each group drops the lowest fish id of the group
	 * before; its first stage has four ids, and each later stage adds the next id. maxSize mostly
	 * rises by 100 per stage, with larger jumps between groups, e.g. stage 4 has 500 and stage 5
	 * has 700.
	 */
	private void buildStages() {
		stages = new ArrayList();
		addStage(0, 100, new int[] { 0, 1, 2, 3 });
		addStage(1, 200, new int[] { 0, 1, 2, 3, 4 });
		addStage(2, 300, new int[] { 0, 1, 2, 3, 4, 5 });
		addStage(3, 400, new int[] { 0, 1, 2, 3, 4, 5, 6 });
		addStage(4, 500, new int[] { 0, 1, 2, 3, 4, 5, 6, 7 });
		addStage(5, 700, new int[] { 1, 2, 3, 4 });
		addStage(6, 800, new int[] { 1, 2, 3, 4, 5 });
		addStage(7, 900, new int[] { 1, 2, 3, 4, 5, 6 });
		addStage(8, 1000, new int[] { 1, 2, 3, 4, 5, 6, 7 });
		addStage(9, 1100, new int[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		addStage(10, 1300, new int[] { 2, 3, 4, 5 });
		addStage(11, 1400, new int[] { 2, 3, 4, 5, 6 });
		addStage(12, 1500, new int[] { 2, 3, 4, 5, 6, 7 });
		addStage(13, 1600, new int[] { 2, 3, 4, 5, 6, 7, 8 });
		addStage(14, 1700, new int[] { 2, 3, 4, 5, 6, 7, 8, 9 });
		addStage(15, 1900, new int[] { 3, 4, 5, 6 });
		addStage(16, 2000, new int[] { 3, 4, 5, 6, 7 });
		addStage(17, 2100, new int[] { 3, 4, 5, 6, 7, 8 });
		addStage(18, 2200, new int[] { 3, 4, 5, 6, 7, 8, 9 });
		addStage(19, 2300, new int[] { 3, 4, 5, 6, 7, 8, 9, 10 });
		addStage(20, 2500, new int[] { 4, 5, 6, 7 });
		addStage(21, 2600, new int[] {4, 5, 6, 7, 8 });
		addStage(22, 2700, new int[] {4, 5, 6, 7, 8, 9 });
		addStage(23, 2800, new int[] {4, 5, 6, 7, 8, 9, 10 });
		addStage(24, 3000, new int[] {4, 5, 6, 7, 8, 9, 10, 11});
	}

	/**
	 * Player frames come from ids -1 to -3. Each call replaces player with a new Fish.
	 */
	private void loadPlayerSprites() {
		player = new Fish();
		// One frame set from each of ids -1, -2 and -3; a missing record leaves its slot null.
		AnimatedBitmap[] frames = new AnimatedBitmap[3];
		for (int i = 0; i < 3; ++i) {
			Record type = fishTable.getFishType(-1-i);
			if (type != null) {
				Bitmap[] bm = loadBitmaps(type); 
				AnimatedBitmap abm = new AnimatedBitmap(bm);
				abm.setFrameDuration(type.frameDuration);
				frames[i] = abm;
			}
		}
		player.setFrames(frames);
	}

	private void createStageMenu() {
		stageMenu = new StageSelectMenu(context);
		stageMenu.setSelected(2);
		// The unlocked count is one more than the saved stage, the same rule finishStage applies.
		// getStageCount needs buildStages to have run first.
		stageMenu.populate(getStageCount(), settings.getStage()+1);
		stageMenu.setListener(this);
		// screenRect is still empty during init; setScreenSize resizes the menu once the size is
		// known.
		stageMenu.onSizeChanged(screenRect.width(), screenRect.height());
	}

	private void loadBubbles() {
		bubbles = new BubbleLayer();
		Bitmap[] frames = new Bitmap[2];
		frames[0] = bitmapCache.get("bubble1.png");
		frames[1] = bitmapCache.get("bubble2.png");
		AnimatedBitmap bitmap = new AnimatedBitmap(frames);
		bubbles.setBitmap(bitmap);
		// sceneRect is still empty here; setScreenSize sets cutoff and bounds again later.
		bubbles.setCutoff(sceneRect);
		bubbles.setBounds(sceneRect);
		bubbles.setSpawnInterval(1000);
	}

	private void loadBackground() {
		// Does nothing without a scene, so setSceneController must come first for a background to
		// be added.
		if (scene != null) {
			LayerStack background = new LayerStack();
			StaticImage bg = new StaticImage();
			Bitmap source = ImageUtil.loadBitmap(context.getAssets(),
					"background_level0.jpg");
			bg.setBitmap(source);
			background.setSelected(-1);
			background.addLayer(bg);

			scene.addAction(background);
			this.background = bg;
		}
	}

	private void addMenu() {
		scene.addAction(stageMenu);
	}

	/**
	 * Allocates the point and rect objects that setScreenSize later fills in place. Stages are
	 * built before the menu because the menu reads the stage count.
	 */
	public void init() {
		lastTouch = new Point();
		margin = new Point();
		sceneRect = new Rect();
		screenRect = new Rect();

		buildStages();
		if (!compact) {
			createStageMenu();
		}
		loadBubbles();
		loadBackground();
		if (!compact) {
			addMenu();
		}
	}

	/**
	 * A fraction of 0 scrolls to the left or top edge and 1 to the far edge; for example, scene
	 * 1200 and view 800 wide give fx 0.5 → x 200.
	 */
	public void setScrollFraction(float fx, float fy) {
		float maxScrollX = sceneRect.width() - screenRect.width();
		float maxScrollY = sceneRect.height() - screenRect.height();
		int x = (int) (maxScrollX * fx);
		int y = (int) (maxScrollY * fy);
		scene.scrollTo(x, y);
	}

	@Override
	public void onStageSelected(int index) {
		showHud(index);
		startStageByIndex(index);
	}

	/**
	 * The scene is 1.5 times the screen per axis (1.2 in compact mode), the margin is a fifth of
	 * each side, and tileSize is an eighth of the shorter side. For example, 800×480 gives scene
	 * 1200×720, margin (160, 96) and tileSize 60.
	 */
	public void setScreenSize(int w, int h) {
		Point screenSize = new Point(w, h);
		
		screenRect.set(0, 0, screenSize.x, screenSize.y);
		Log.d(TAG,
				String.format("dispaly size<%d,  %d>", screenSize.x,
						screenSize.y));
		margin.set((int) (screenSize.x * 0.2f), (int) (screenSize.y * 0.2f));
		int sceneWidth = (int) (screenSize.x * 1.5f);
		int sceneHeight = (int) (screenSize.y * 1.5f);
		if (compact) {
			sceneWidth = (int) (screenSize.x * 1.2f);
			sceneHeight = (int) (screenSize.y * 1.2f);
		}

		sceneRect.set(0, 0, sceneWidth, sceneHeight);
		Log.d(TAG, String.format("scene size<%d,  %d>", sceneWidth, sceneHeight));
		//default scroll to center
		int sx = (sceneRect.width() - screenRect.width()) / 2;
		int sy = (sceneRect.height() - screenRect.height()) / 2;
		// Compact mode scrolls to the bottom edge instead; for example, 576 − 480 = 96 for an
		// 800×480 screen.
		if (compact) {
			sy = sceneRect.height() - screenRect.height();
		}
		scene.scrollTo(sx, sy);
		tileSize = Math.min(screenSize.x, screenSize.y) / 8;
		// The player fish is made once, so a new size keeps the fish the scene draws.
		if (!compact && player == null)
			loadPlayerSprites();
		
		if (player != null) {
			player.setTargetSize(tileSize);
		}
		
		if (background != null)
			background.layout(sceneRect);
		
		if (stageMenu != null) 
			stageMenu.onSizeChanged(screenSize.x, screenSize.y);
		
		bubbles.setCutoff(sceneRect);
		bubbles.setBounds(sceneRect);
	}

	/**
	 * While the menu is enabled it takes every touch; otherwise touches steer the player.
	 */
	public void dispatchTouch(int action, int x, int y) {
		if (stageMenu.isEnabled()) 
			stageMenu.onTouch(action, x, y);
		else 
			handleTouch(action, x, y);
	}

	public void setBitmapCache(BitmapCache cache) {
		bitmapCache = cache;
	}

	public void setFishTable(FishTable fishTable) {
		this.fishTable = fishTable;
	}

	public void setCallback(GameCallback callback) {
		this.callback = callback;
	}

	public void	setSceneController(SceneController scene) {
		this.scene = scene;
	}

	/**
	 * Both stage and player stacks land here. A positive bonus means contact. The fish eats when
	 * its score is at least the bonus and loses otherwise. The score uses integer division: stage
	 * 7 (maxSize 900) at size 450 gives 1+1+2 = 4. Compact mode has no player fish, so no hit.
	 */
	@Override
	public void onActionFinished(LayerStack layerStack) {
		// Either stack can report the contact, but the hit is always tested against the stage
		// stack's fish.
		if (player != null && (stageAction == layerStack || playerAction == layerStack)) {
			int level = player.getScore();
			int sizeBonus = stageAction.dispatchHit(player, level);
			if (sizeBonus > 0) {
				soundPlayer.playSound(SFX_HIT);
				if (level >= sizeBonus) {
					// Growth is ten times the bonus, so a bonus of 3 adds 30. Progress is reported
					// as size over maxSize only while the player is still below maxSize.
					player.grow(sizeBonus*10);
					player.setScore(1+currentStage.index/5 + 5*player.getSize()/currentStage.maxSize);
					if (player.getSize() >= currentStage.maxSize) {
						finishStage(true);
					} else {
						reportProgress(player.getSize() / (float) currentStage.maxSize);
					}
				} else {
					finishStage(false);
				}
			}
		}
	}

	public void pause() {
		scene.pauseScene();
		// Only cancels a queued sound; resume decides whether the loop starts again.
		if (autoMode) {
			removeMessages(MSG_PLAY_SOUND);
		}
	}

	public void startStageByIndex(int index) {
		// An out-of-range index is only logged. Otherwise progress is reset to 0 before the stage
		// starts.
		if (index >= 0 && index < stages.size()) {
			if (callback != null) {
				callback.onProgress(0);
				callback.onStageChanged(index);
			}
			FrameInfo stage = (FrameInfo) stages.get(index);
			startStage(stage);
		} else {
			Log.e(TAG, "no stage " + index);
		}
	}
	@Override
	public void onSizeChanged(int width, int height) {
		setScreenSize(width, height);
	}

	public void resume() {
		scene.resumeScene();
		// Restarts the sound loop only while the menu is showing; during a stage, the loop stays
		// off until the next startStage.
		if (autoMode && 
				stageMenu != null && stageMenu.isEnabled())
			sendEmptyMessage(MSG_PLAY_SOUND);
	}
	
	public void release() {
		scene.releaseScene();
		if (autoMode)
			removeMessages(MSG_PLAY_SOUND);
		soundPlayer.release();
		// With soundPlayer null, any sound message still queued ends the loop in handleMessage.
		soundPlayer = null;
	}
	
	public int getStageCount() {
		return stages.size();
	}

	public void showMenu() {
		stageMenu.setEnabled(true);
		if (callback != null) 
			callback.setHudVisible(false);
	}
	
	public int getStageIndex() {
		// Returns 0 before any stage has started, the same value as stage 0.
		return currentStage != null ? currentStage.index : 0;
	}

	public void startTestStage() {
		int[] index = new int[12];
		for (int i = 0;  i < index.length; ++i)
			index[i] = i;
		// Uses ids 0–11, stage index 0 and stage 0's maxSize 100.
		startStage(createStage(0, 100, index));
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PLAY_SOUND:
			if (soundPlayer != null) {
				// Each of the three sfxIds entries has an equal chance.
				int index = random.nextInt(sfxIds.length);
				// The loop goes on while music is off, but plays only while it is on.
				if (settings.isMusicOn())
					soundPlayer.playSound(sfxIds[index]);
				//interval 5+[0, 10) seconds
				sendEmptyMessageDelayed(msg.what, ((5+random.nextInt(10))*1000));
			}
			break;
		case MSG_PAUSE_SOUND:
			// Ends the ambient loop by dropping the queued play message.
			removeMessages(MSG_PLAY_SOUND);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}

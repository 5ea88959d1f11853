/*
 * Builds one process-wide set of shared component objects, reached through the static instance
 * field that is created when the class initializes. The constructor creates every component in a
 * fixed order and sets starting values on a few of them. It picks an emoji compatibility variant
 * by the running SDK level. All fields are final, so the references never change after
 * construction, though the objects they point to can still change.
 */
package app.garrelin.web;

import navigation.Navigator;

import render.Renderer;

import gpx.GpxParser;

import android.os.Build;

import util.AudioPolicy;
import util.Clock;
import util.EmojiCompatApi26;
import util.EmojiCompatApi24;
import util.EmojiCompatApi28;
import util.EmojiCompatApi30;
import util.LoopHandler;

import com.google.android.gms.internal.ads.Ef;
import com.google.android.gms.internal.ads.Hf;
import com.google.android.gms.internal.ads.Hx;
import com.google.android.gms.internal.ads.Kg;
import com.google.android.gms.internal.ads.L8;
import com.google.android.gms.internal.ads.N2_2;
import com.google.android.gms.internal.ads.Up;
import com.google.android.gms.internal.ads.Yf;
import com.google.android.gms.internal.ads.cg;
import com.google.android.gms.internal.ads.ma;
import com.google.android.gms.internal.ads.ua;

import pool.TaskPool;

import strings.StringPool;

import files.FileLoader;

import tasks.TaskRunner;

import text.TextSpans;

public final class AppComponents {
    /**
     * Created during class initialization, so this constructor runs once the first time the class
     * is used. Because the constructor is public, other code can still build further instances,
     * and each one gets its own fresh components.
     */
    public static final AppComponents instance = new AppComponents();
    public final TaskPool eventPool;
    public final TaskPool timerPool;
    public final Clock clock;
    public final ua encoder;
    public final cg decoder;
    public final androidx.emoji2.text.c_2 emojiCompat;
    public final FileLoader fileLoader;
    public final Yf rootCache;
    public final AudioPolicy audioPolicy;
    public final L8 frameSync;
    public final TextSpans textSpans;
    public final Renderer renderer;
    public final N2_2 settings;
    public final ma mediaSource;
    public final LoopHandler loopHandler;
    public final Hx pixelTracker;
    public final ua reportQueue;
    public final Ef dispatcher;
    public final GpxParser sessionState;
    public final Navigator navigator;
    public final TaskPool scheduler;
    public final ua slotQueue;
    public final StringPool stringPool;
    public final Up chunkReader;
    public final Hf metricsLog;
    public final TaskRunner taskRunner;
    public final Kg configLoader;
    public final ua gateway;

    public AppComponents() {
        this.eventPool = new TaskPool(26);
        this.timerPool = new TaskPool(29);
        this.clock = new Clock();
        this.encoder = new ua(27);
        this.decoder = new cg();
        androidx.emoji2.text.c_2 bVar;
        // The checks run from the highest SDK level down and the first match wins. For example,
        // SDK 29 fails the 30 test and gets EmojiCompatApi28, SDK 25 gets EmojiCompatApi24, and
        // anything below 24 gets a plain androidx.emoji2.text.c_2.
        if (Build.VERSION.SDK_INT >= 30) {
            bVar = new EmojiCompatApi30();
        } else if (Build.VERSION.SDK_INT >= 28) {
            bVar = new EmojiCompatApi28();
        } else if (Build.VERSION.SDK_INT >= 26) {
            bVar = new EmojiCompatApi26();
        } else if (Build.VERSION.SDK_INT >= 24) {
            bVar = new EmojiCompatApi24();
        } else {
            bVar = new androidx.emoji2.text.c_2();
        }
        this.emojiCompat = bVar;
        this.fileLoader = new FileLoader(4);
        this.rootCache = new Yf();
        this.audioPolicy = new AudioPolicy();
        // The audio policy starts unmuted at full volume, 1.0F.
        this.audioPolicy.muted = false;
        this.audioPolicy.volume = 1.0F;
        this.frameSync = new L8(0);
        // Reuses the existing TextSpans.instance object instead of creating one, so every holder
        // of this field shares that same object.
        this.textSpans = TextSpans.instance;
        this.renderer = new Renderer();
        // The renderer starts with lastFrameTime at zero.
        this.renderer.lastFrameTime = 0L;
        this.settings = new N2_2(29);
        this.mediaSource = new ma();
        this.loopHandler = new LoopHandler();
        this.pixelTracker = new Hx(12);
        this.reportQueue = new ua(20);
        this.dispatcher = new Ef(7);
        this.sessionState = new GpxParser();
        // The session parser starts empty, with no track, waypoint, route or metadata and parsing
        // set to false.
        this.sessionState.track = null;
        this.sessionState.parsing = false;
        this.sessionState.waypoint = null;
        this.sessionState.route = null;
        this.sessionState.metadata = null;
        this.navigator = new Navigator();
        this.scheduler = new TaskPool(27);
        this.slotQueue = new ua(11);
        this.stringPool = new StringPool(14);
        this.chunkReader = new Up(0, (byte) 0);
        this.metricsLog = new Hf();
        this.taskRunner = new TaskRunner();
        this.configLoader = new Kg();
        this.gateway = new ua(22);
    }
}

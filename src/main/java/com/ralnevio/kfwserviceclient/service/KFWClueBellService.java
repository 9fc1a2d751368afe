/*
 * A started service that rings a looping bell while a clue is unhandled. It registers for the
 * confirm broadcast when created and unregisters when destroyed. An isHandle extra of false starts
 * the bell and true stops and releases it, so the player exists only while ringing. Starting the
 * service alone makes no sound.
 */
package com.ralnevio.kfwserviceclient.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.ralnevio.kfwserviceclient.R;

/**
 * 线索铃声服务：启动后监听线索确认页的广播，
 * isHandle 为 false（有未处理的线索）时循环响铃，为 true（已处理）时停止。
 * 只启动服务不会响铃。
 */
public class KFWClueBellService extends Service {

    // 线索确认页发出的广播
    private static final String ACTION_CONFIRM = "com.ralnevio.kfwserviceclient.receiver.confirm";

    private MediaPlayer bellPlayer = null;   // 铃声

    private final BroadcastReceiver confirmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 没带参数时按已处理算，不响铃
            boolean isHandle = intent.getBooleanExtra("isHandle", true);
            // A missing extra defaults to true, so a bare broadcast stops the bell rather than
            // starting it.
            if (isHandle) {
                stopBell();
            } else {
                startBell();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(confirmReceiver, new IntentFilter(ACTION_CONFIRM));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** 开始循环响铃（已在响则不重复） */
    private void startBell() {
        // Repeated false broadcasts while ringing do nothing, so playback does not restart from
        // the beginning.
        if (bellPlayer != null && bellPlayer.isPlaying()) {
            return;
        }
        if (bellPlayer == null) {
            // MediaPlayer.create returns a prepared player, so start can follow directly without
            // calling prepare.
            bellPlayer = MediaPlayer.create(this, R.raw.clue_bell);
            // 创建失败时返回 null
            if (bellPlayer == null) {
                return;
            }
            bellPlayer.setLooping(true);
        }
        // A player that exists but is not playing is started again from its current state.
        bellPlayer.start();
    }

    /** 停止响铃并释放 */
    private void stopBell() {
        if (bellPlayer != null) {
            if (bellPlayer.isPlaying()) {
                bellPlayer.stop();
            }
            // After release a player cannot be reused, so the field is cleared and the next
            // startBell creates a new one.
            bellPlayer.release();
            bellPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        stopBell();
        // Unregistering here matches the registration in onCreate; bell shutdown runs first so no
        // sound outlives the service.
        unregisterReceiver(confirmReceiver);
        super.onDestroy();
    }
}

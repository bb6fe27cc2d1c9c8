/*
 * Sets up the shared speech synthesizer used for spoken announcements and offers a switch that
 * turns it on or off. initTts prepares a folder on external storage and copies the model and
 * license files there. When the tts_usable preference allows it, initTts then configures the
 * synthesizer held in AppConfig.speechSynthesizer, authorizes it in MIX mode and initializes it.
 * The screen's switch writes the same preference. Turning it on creates the synthesizer if none
 * exists; turning it off stops, releases and clears it, so the field is null while announcements
 * are switched off.
 */
package com.syralor.moneybox.activity.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.syralor.moneybox.R;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.base.BaseApplication;
import com.syralor.moneybox.util.AccountManager;
import com.syralor.moneybox.util.Logger;

import java.io.File;

/**
 * 语音设置界面 用于开关语音播报
 */
public class TtsSettingActivity extends BaseActivity {

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private Switch ttsSwitch;


    /**
     * The activity is used only for the permission check and request; the synthesizer gets
     * BaseApplication.appContext instead.
     */
    public static void initTts(final Activity activity) {

        // ttsDir holds the TTS directory, and copyTtsAssets and the model paths below read it,
        // so it must be set before either.
        AppConfig.ttsDir = Environment.getExternalStorageDirectory().toString()+ File.separator + "txjg_baidu_tts";

        // Creates the folder first so the asset copies have a destination.
        File file = new File(AppConfig.ttsDir);
        if (!file.exists()) {
           file.mkdirs();
        }
        // android 6.0
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Runtime storage permission exists only from API 23, which is what the
            // greater-than-LOLLIPOP_MR1 test selects; older versions copy straight away.
            boolean hasWritePermission = (activity.checkSelfPermission
                    (Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            if (!hasWritePermission) {
                Logger.log("没有存储卡的写权限");
                ActivityCompat.requestPermissions(activity, new String[]
                                {Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        200);
                // Without write permission the method stops here, before copying or creating the
                // synthesizer, after asking for both storage permissions with request code 200.
                // The synthesizer is built only by a later call made once the permission is
                // granted.
                return;
            } else {
                copyTtsAssets(activity);
            }
        } else {
            //拷贝etts文件到 外部储存的路径下
            copyTtsAssets(activity);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // Defaults to true, so announcements are on until the user turns them off; onCreate reads
        // the key with the same default.
        boolean isTtsUsable = preferences.getBoolean("tts_usable", true);

        if (isTtsUsable) {
            //初始化语音播报
            AppConfig.speechSynthesizer = SpeechSynthesizer.getInstance();

            AppConfig.speechSynthesizer.setContext(BaseApplication.appContext);

            //ttsListener
            SpeechSynthesizerListener listener = new SpeechSynthesizerListener() {
                @Override
                public void onSynthesizeStart(String s) {
                }

                @Override
                public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
                }

                @Override
                public void onSynthesizeFinish(String s) {
                }

                @Override
                public void onSpeechStart(String s) {
                }

                @Override
                public void onSpeechProgressChanged(String s, int i) {
                }

                @Override
                public void onSpeechFinish(String s) {
                }

                @Override
                public void onError(String s, SpeechError error) {
                    Log.e("eeee", "error [code=" + error.code +
                            "; description=" + error.description +
                            "] " + s);
                }
            };

            AppConfig.speechSynthesizer.setSpeechSynthesizerListener(listener);

            // 请替换为语音开发者平台注册应用得到的apikey和secretkey (在线授权)
            AppConfig.speechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");

            // 请替换为语音开发者平台上注册应用得到的App ID (离线授权)
            AppConfig.speechSynthesizer.setAppId("YOUR_APP_ID");

            // These paths must name the files that copyTtsAssets writes into ttsDir, or the models
            // will not be found there.
            AppConfig.speechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE,
                    AppConfig.ttsDir + File.separator + "bd_etts_text_20161017.dat");

            AppConfig.speechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                    AppConfig.ttsDir + File.separator + "bd_etts_speech_female_20161017.dat");

            // 发音人
            AppConfig.speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");

            // initTts runs only after authorization succeeds. On failure only a log line is
            // written, and the instance already stored in AppConfig stays uninitialized.
            AuthInfo authInfo = AppConfig.speechSynthesizer.auth(TtsMode.MIX);

            if (authInfo.isSuccess()) {
                AppConfig.speechSynthesizer.initTts(TtsMode.MIX);
                Logger.log("百度tts授权---成功");
            } else {
                Logger.log("百度tts授权---失败");
            }
        }
    }

    /**
     * Copies both model files and the license from assets into ttsDir. ttsDir must already
     * be set.
     */
    public static void copyTtsAssets(Context context) {
        // Each asset keeps its own file name inside ttsDir, which the setParam paths in initTts
        // depend on.
        AccountManager.copyFromAssets(context, false, "bd_etts_speech_female_20161017.dat",
                AppConfig.ttsDir + File.separator + "bd_etts_speech_female_20161017.dat");
        AccountManager.copyFromAssets(context, false, "bd_etts_text_20161017.dat",
                AppConfig.ttsDir + File.separator + "bd_etts_text_20161017.dat");
        AccountManager.copyFromAssets(context, false, "bd_tts_license",
                AppConfig.ttsDir + File.separator + "bd_tts_license");
    }

    /**
     * Empty because the only control, the switch, reports through its own change listener.
     */
    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tts_setting_layout);
        setTitleText("语音设置");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is kept for the activity's lifetime and reused by every toggle of the switch.
        preferencesEditor = preferences.edit();

        ttsSwitch = findViewById(R.id.switchBtn);
        // Uses the same key and default as initTts, so the switch shows whether initTts will build
        // the synthesizer.
        ttsSwitch.setChecked(preferences.getBoolean("tts_usable" ,true));
        ttsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    preferencesEditor.putBoolean("tts_usable",true).apply();
                    //还没初始化，就初始化一下
                    if(AppConfig.speechSynthesizer == null){
                        // Skipped when a synthesizer already exists, so repeated toggles do not
                        // build a second one.
                        initTts(TtsSettingActivity.this);
                    }
                }else{
                    preferencesEditor.putBoolean("tts_usable",false);
                    //已初始化，需要释放资源
                    if(AppConfig.speechSynthesizer != null){
                        AppConfig.speechSynthesizer.stop();
                        AppConfig.speechSynthesizer.release();
                        // Clearing the field lets the null check in the on branch rebuild the
                        // synthesizer the next time the switch is turned on.
                        AppConfig.speechSynthesizer = null;
                    }
                }
                // Saves the off choice; the on choice is applied above, before initTts reads it.
                preferencesEditor.apply();
            }
        });
    }
}

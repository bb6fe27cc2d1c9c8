package com.syralor.moneybox.base;

import com.baidu.tts.client.SpeechSynthesizer;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syralor.moneybox.activity.account.CurrentAccount;

/**
 * State shared by the whole app: the signed-in account, the server addresses and a few flags.
 */
public class AppConfig {

    public static CurrentAccount currentAccount;

    /**
     * Reads the server's JSON into beans; fields a bean does not hold are skipped.
     */
    public static final ObjectMapper jsonMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String serverUrl;
    public static String uploadCertUrl;
    public static String uploadFilesUrl;
    public static String bankImageUrl;

    public static String versionName;
    public static int screenWidth;

    public static SpeechSynthesizer speechSynthesizer;

    public static String ttsDir;
    public static String bdDeviceId;
    public static String deviceId;
    public static String serialNo;
    public static String verifyToken;

    public static boolean networkBusy;
    public static boolean justLoggedIn;

    /**
     * Points every address at one server, e.g. "http://127.0.0.1:8686/" (ends with "/").
     */
    public static void setServer(String base) {
        serverUrl = base;
        uploadCertUrl = base + "upload_cert";
        uploadFilesUrl = base + "upload_file";
        bankImageUrl = base + "files/";
    }
}

package config;

/**
 * App-wide settings: the ad slot ids (set from the remote config by SplashActivity1.applyFlags,
 * cleared for VIP users; an empty id turns that ad off), values from the remote config, the QQ
 * contacts, an intent extra and the guoxue screens' audio name parts.
 */
public class AdConfig {

    // Ad slots, one per applyFlags bit
    /** 0x80: GDT banner. */
    public static String gdtBannerPosId = "";
    /** 0x40, 0x20, 0x10: further GDT slots. */
    public static String gdtSecretId = "";
    public static String gdtToken = "";
    public static String gdtKey = "";
    /** 0x08: CSJ banner. */
    public static String ttBannerCodeId = "";
    /** 0x04: CSJ splash. */
    public static String splashCodeId = "";
    /** 0x02: further CSJ slot. */
    public static String ttAppKey = "";

    // Remote config values
    /** Index into the official-account QR images and names. */
    public static int wechatIndex;
    /** 2: the QQ group is free. */
    public static int qqAccessMode;
    /** Version offsets for the "hw" channel and the others. */
    public static int hwAd;
    public static int othersAd;
    public static String qdFirst = "";
    public static String qdSecond = "";
    public static String qdThird = "";

    // QQ contacts
    public static String qqChatUrlPrefix = "mqqwpa://im/chat?chat_type=wpa&uin=";
    public static String qqNumber = "10000";
    public static String qqGroupUrlPrefix = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";
    public static String qqGroupKey = "group";

    /** Intent extra: the pinyin category (0 yunmu, 1 shengmu, 2 zhengtiyin). */
    public static final String EXTRA_CATEGORY = "CATEGORY";

    // Audio name parts of the guoxue screens' clips; they differ from the image suffixes
    public static final String letterAudioName = "letter";
    public static final String wordAudioName = "word";
    public static final String descAudioName = "sound";
    public static final String audioTrack0 = "a0";
    public static final String audioTrack1 = "a1";
    public static final String audioTrack2 = "a2";
    public static final String audioTrack3 = "a3";
    public static final String audioTrack4 = "a4";
    public static final String audioTrack5 = "a5";
    public static final String audioTrack6 = "a6";
    public static final String audioNameSuffix = "audio";
    public static final String TITLE_AUDIO_SUFFIX = "title";
    public static final String AUTHOR_AUDIO_SUFFIX = "author";
    public static final String CONTENT1_AUDIO_SUFFIX = "content1";
    public static final String CONTENT2_AUDIO_SUFFIX = "content2";
    public static final String CONTENT3_AUDIO_SUFFIX = "content3";
    public static final String CONTENT4_AUDIO_SUFFIX = "content4";
}

/*
 * Groups analytics events as string arrays. A caller logs one by passing entry 0 and one later
 * entry to RaplyUtils.logAmpEvent, which sends that entry as the event's "value" property. Most
 * events have a single value, the screen. The login-click and share arrays list one value per
 * option, and EVENT_LOGIN_SUCCESS has no value entry, so callers supply their own.
 */
package sa.ch.raply.utils;

/**
 * Analytics events for RaplyUtils.logAmpEvent. Index 0 is the event name; the following entries are
 * the values sent with it (the screen it happened on, or the option that was picked).
 */
public class AmplitudeEvents {

    /**
     * Feed screen events; each is sent with "feeds" except the record click, which is sent with
     * "record_button".
     */
    public static final String[] EVENT_FEEDS_VIEW = {"feeds_view", "feeds"};
    public static final String[] EVENT_VIDEO_CLICKED = {"video_clicked", "feeds"};
    public static final String[] EVENT_RECORD_CLICKED = {"record_clicked", "record_button"};
    public static final String[] EVENT_PROFILE_CLICKED = {"profile_clicked", "feeds"};
    public static final String[] EVENT_PROFILE_OPENED = {"profile_opened", "profile"};

    /**
     * Splash screen choices, each sent with "splash".
     */
    public static final String[] EVENT_SKIP_CLICKED = {"skip_clicked", "splash"};
    public static final String[] EVENT_FACEBOOK_CLICKED = {"facebook_clicked", "splash"};

    /**
     * 1: facebook, 2: instagram, 3: google.
     */
    public static final String[] EVENT_LOGIN_CLICKED = {"login_clicked", "facebook", "instagram", "google"};
    /**
     * The value is the login method, given by the caller.
     */
    public static final String[] EVENT_LOGIN_SUCCESS = {"login_success"};
    /**
     * Sent with "login", unlike the per-method values of the login-click event.
     */
    public static final String[] EVENT_FACEBOOK_SUCCESS = {"facebook_success", "login"};

    /**
     * Actions on a single video's detail screen, each sent with "video".
     */
    public static final String[] EVENT_FEED_DETAIL_VIEW = {"feed_detail_view", "video"};
    public static final String[] EVENT_LIKE_CLICKED = {"like_clicked", "video"};
    public static final String[] EVENT_COMMENTED_CLICKED = {"commented_clicked", "video"};

    /**
     * Runtime permissions granted, each sent with "permissions".
     */
    public static final String[] EVENT_MEDIA_GRANTED = {"media_granted", "permissions"};
    public static final String[] EVENT_CAMERA_GRANTED = {"camera_granted", "permissions"};
    public static final String[] EVENT_AUDIO_GRANTED = {"audio_granted", "permissions"};

    /**
     * Recording screen events: beat picking and playback, take start and stop, and auto-tune.
     */
    public static final String[] EVENT_RECORD_VIEW = {"record_view", "record"};
    public static final String[] EVENT_BEAT_CLICKED = {"beat_clicked", "record"};
    public static final String[] EVENT_BEAT_CHANGED = {"beat_changed", "record"};
    public static final String[] EVENT_BEAT_PLAY = {"beat_play", "record"};
    public static final String[] EVENT_RECORD_START = {"record_start", "record"};
    public static final String[] EVENT_RECORD_STOP = {"record_stop", "record"};
    public static final String[] EVENT_RECORD_AUTOTUNE = {"record_autotune", "record"};

    /**
     * Preview screen buttons, each sent with "preview".
     */
    public static final String[] EVENT_PREVIEW_VIDEO_VIEW = {"preview_video_view", "preview"};
    public static final String[] EVENT_AUTOTUNE_CLICKED = {"autotune_clicked", "preview"};
    public static final String[] EVENT_SHARE_CLICKED = {"share_clicked", "preview"};
    public static final String[] EVENT_SAVE_CLICKED = {"save_clicked", "preview"};
    public static final String[] EVENT_BACK_CLICKED = {"back_clicked", "preview"};
    public static final String[] EVENT_NEXT_CLICKED = {"next_clicked", "preview"};

    /**
     * Visibility picked on the title screen, sent with "video_title".
     */
    public static final String[] EVENT_PUBLIC_CLICKED = {"public_clicked", "video_title"};
    public static final String[] EVENT_PRIVATE_CLICKED = {"private_clicked", "video_title"};
    /**
     * Upload results by visibility, sent with "upload".
     */
    public static final String[] EVENT_PUBLIC_SUCCESS = {"public_success", "upload"};
    public static final String[] EVENT_PRIVATE_SUCCESS = {"private_success", "upload"};

    /**
     * 1: more (system share), 2: facebook, 3: messenger, 4: instagram, 5: instagram story,
     * 6: share sheet opened.
     */
    public static final String[] SHARE_VIDEO_UPLOAD = {"share_video_upload", "more", "facebook", "messenger", "instagram", "instagram_story", "opened"};
}

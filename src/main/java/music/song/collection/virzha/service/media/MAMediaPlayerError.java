/*
 * Describes a playback failure as an integer type with a matching code string plus a name and
 * description. The constructor picks the code from the type: the data-source, prepare and unknown
 * kinds get fixed texts, while source, renderer and unexpected kinds carry the exception name and
 * message supplied by the player wrapper. Getters expose the values to callbacks and setters let
 * each field be changed after construction.
 */
package music.song.collection.virzha.service.media;

public class MAMediaPlayerError {
    /**
     * Each error kind has an int type id and a code string; only kinds with fixed wording also
     * define NAME and DESC texts.
     */
    public final static int APP_ERROR_INITIALIZE_DATA_SOURCE = 1;
    public final static String APP_ERROR_INITIALIZE_DATA_SOURCE_NAME = "App error failed to initialize data source";
    public final static String APP_ERROR_INITIALIZE_DATA_SOURCE_CODE = "APP_ERROR_INITIALIZE_DATA_SOURCE";
    public final static String APP_ERROR_INITIALIZE_DATA_SOURCE_DESC = "Failed to initialize data source before getting streaming and preparing player";

    public final static int NETWORK_ERROR_PREPARE_FAILED = 2;
    public final static String NETWORK_ERROR_PREPARE_FAILED_NAME = "Network error failed to prepare";
    public final static String NETWORK_ERROR_PREPARE_FAILED_CODE = "NETWORK_ERROR_PREPARE_FAILED";
    public final static String NETWORK_ERROR_PREPARE_FAILED_DESC = "Failed to prepare media player with streaming path";

    /**
     * Source, renderer and unexpected kinds have no fixed name or description because these come
     * from the caught exception.
     */
    public final static int MEDIA_ERROR_TYPE_SOURCE = 3;
    public final static String MEDIA_ERROR_TYPE_SOURCE_CODE = "MEDIA_ERROR_TYPE_SOURCE";

    //decoder
    public final static int MEDIA_ERROR_TYPE_RENDERER = 4;
    public final static String MEDIA_ERROR_TYPE_RENDERER_CODE = "MEDIA_ERROR_TYPE_RENDERER";

    public final static int MEDIA_ERROR_TYPE_UNEXPECTED = 5;
    public final static String MEDIA_ERROR_TYPE_UNEXPECTED_CODE = "MEDIA_ERROR_TYPE_UNEXPECTED";

    /**
     * Used whenever no better classification exists, such as a missing exception, an empty class
     * name or an unmatched player error type.
     */
    public final static int MEDIA_ERROR_TYPE_UNKNOWN = 6;
    public final static String MEDIA_ERROR_TYPE_UNKNOWN_NAME = "Media unknown error";
    public final static String MEDIA_ERROR_TYPE_UNKNOWN_CODE = "MEDIA_ERROR_UNKNOWN";
    public final static String MEDIA_ERROR_TYPE_UNKNOWN_DESC = "Unspecified media player error.";

    /**
     * Keeps the id passed in even when it matches no known kind, in which case code, name and
     * description stay null.
     */
    private int type;
    private String errorCode;
    private String errorName;
    private String errorDesc;

    public MAMediaPlayerError(int type) {
        // Suited to kinds with fixed texts; for source, renderer or unexpected kinds it leaves
        // name and description null while still setting the code.
        this(type, null, null);
    }

    /**
     * The data source, prepare and unknown types ignore the passed name and description and use
     * the fixed texts. The source, renderer and unexpected types keep the passed values, which may
     * be null. Any other type leaves code, name and description null.
     */
    public MAMediaPlayerError(int type, String errorName, String errorDesc) {
        this.type = type;
        switch (type){
            case APP_ERROR_INITIALIZE_DATA_SOURCE:
                this.errorCode = APP_ERROR_INITIALIZE_DATA_SOURCE_CODE;
                this.errorName = APP_ERROR_INITIALIZE_DATA_SOURCE_NAME;
                this.errorDesc = APP_ERROR_INITIALIZE_DATA_SOURCE_DESC;
                break;
            case NETWORK_ERROR_PREPARE_FAILED:
                this.errorCode = NETWORK_ERROR_PREPARE_FAILED_CODE;
                this.errorName = NETWORK_ERROR_PREPARE_FAILED_NAME;
                this.errorDesc = NETWORK_ERROR_PREPARE_FAILED_DESC;
                break;
            case MEDIA_ERROR_TYPE_SOURCE:
                this.errorCode = MEDIA_ERROR_TYPE_SOURCE_CODE;
                this.errorName = errorName;
                this.errorDesc = errorDesc;
                break;
            case MEDIA_ERROR_TYPE_RENDERER:
                this.errorCode = MEDIA_ERROR_TYPE_RENDERER_CODE;
                this.errorName = errorName;
                this.errorDesc = errorDesc;
                break;
            case MEDIA_ERROR_TYPE_UNEXPECTED:
                this.errorCode = MEDIA_ERROR_TYPE_UNEXPECTED_CODE;
                this.errorName = errorName;
                this.errorDesc = errorDesc;
                break;
            case MEDIA_ERROR_TYPE_UNKNOWN:
                this.errorCode = MEDIA_ERROR_TYPE_UNKNOWN_CODE;
                this.errorName = MEDIA_ERROR_TYPE_UNKNOWN_NAME;
                this.errorDesc = MEDIA_ERROR_TYPE_UNKNOWN_DESC;
                break;
        }
    }


    public int getType() {
        return type;
    }

    /**
     * Setting the type later does not update code, name or description, so these can disagree with
     * the new type.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorName() {
        return errorName;
    }

    public void setErrorName(String errorName) {
        this.errorName = errorName;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }
}

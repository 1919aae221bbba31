/*
 * Serializable result of an API call, holding status, message, an errorCode value and an optional
 * refId.
 */
package sg.com.fendador.taxibooking.parser;

import java.io.Serializable;

public class ApiResponse implements Serializable {
    private String status;
    private String message;
    private String errorCode;
    private String refId;

    public ApiResponse(String status, String message, String errorCode) {
        this.status = status;
        this.message = message;
        this.errorCode = errorCode;
    }

    public ApiResponse(String status, String message, String errorCode, String refId) {
        this.status = status;
        this.message = message;
        this.errorCode = errorCode;
        this.refId = refId;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getRefId() {
        return refId;
    }

    /**
     * getVerificationFlag, getResult, getUrl and getTitle all return errorCode, so the same value
     * is read under whichever name fits the response, and they always agree.
     */
    public String getVerificationFlag() {
        return errorCode;
    }

    public String getResult() {
        return errorCode;
    }

    public String getUrl() {
        return errorCode;
    }

    public String getTitle() {
        return errorCode;
    }

    /**
     * Returns refId, which is null when the three-argument constructor was used.
     */
    public String getSurveyId() {
        return refId;
    }
}

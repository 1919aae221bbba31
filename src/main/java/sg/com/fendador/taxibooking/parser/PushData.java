/*
 * Holds one push message as strings, fixed at construction: type, alert, sound, contentAvailable,
 * an id and a refId, and a survey type and survey id.
 */
package sg.com.fendador.taxibooking.parser;

import java.io.Serializable;

/**
 * Every field is a String, so Java serialization can write the whole object.
 */
public class PushData implements Serializable {
    private String type;
    private String alert;
    private String sound;
    private String contentAvailable;
    private String id;
    private String refId;
    private String surveyType;
    private String surveyId;

    /**
     * All eight arguments are Strings, so they must come in exactly this order; a swap still
     * compiles and only shows when a getter returns the wrong value.
     */
    public PushData(String type, String alert, String sound, String contentAvailable, String id, String refId, String surveyType, String surveyId) {
        this.type = type;
        this.alert = alert;
        this.sound = sound;
        this.contentAvailable = contentAvailable;
        this.id = id;
        this.refId = refId;
        this.surveyType = surveyType;
        this.surveyId = surveyId;
    }

    public String getType() {
        return type;
    }

    public String getAlert() {
        return alert;
    }

    public String getSound() {
        return sound;
    }

    public String getContentAvailable() {
        return contentAvailable;
    }

    public String getId() {
        return id;
    }

    public String getRefId() {
        return refId;
    }

    public String getSurveyType() {
        return surveyType;
    }

    public String getSurveyId() {
        return surveyId;
    }
}

/*
 * One survey answer: its text is fixed at construction, and the selected flag is the only state
 * that changes, through setSelected.
 */
package sg.com.fendador.taxibooking.parser;

public class SurveyOption {
    private String text;
    private boolean selected;

    public SurveyOption(String text, boolean selected) {
        this.text = text;
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

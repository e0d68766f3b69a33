/*
 * Holds one survey question as read from JSON and carries it between components as a Parcelable,
 * for example in the dialog's argument bundle. All fields are final and set once, by the
 * constructor or by reading a Parcel.
 */
package prilatia.net.optixapp.user.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SurveyQuestion implements Parcelable {

    /**
     * SerializedName maps each field to its JSON key, and Expose marks the field for a Gson
     * instance set to skip fields that lack the annotation.
     */
    @Expose @SerializedName("qid") private final int qId;
    @Expose @SerializedName("question_id") private final int questionId;
    @Expose @SerializedName("question1") private final String question1;
    @Expose @SerializedName("question2") private final String question2;
    @Expose @SerializedName("min_label") private final String minLabel;
    @Expose @SerializedName("max_label") private final String maxLabel;
    @Expose @SerializedName("question_type_id") private final int questionType;
    @Expose @SerializedName("followup_text") private final String followUpText;

    public SurveyQuestion(int qId, int questionId, int userId, int venueId, long timestamp, int createdTimestamp,
                          String question1, String question2, String minLabel, String maxLabel, int questionType, String followUpText, String userName) {
        this.qId = qId;
        this.questionId = questionId;
        this.question1 = question1;
        this.question2 = question2;
        this.minLabel = minLabel;
        this.maxLabel = maxLabel;
        this.questionType = questionType;
        this.followUpText = followUpText;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, because a Parcel has no
     * field names. Any change to one of the two methods must be matched in the other.
     */
    public SurveyQuestion(Parcel in) {
        qId = in.readInt();
        questionId = in.readInt();
        question1 = in.readString();
        question2 = in.readString();
        minLabel = in.readString();
        maxLabel = in.readString();
        questionType = in.readInt();
        followUpText = in.readString();
    }

    public int getqId() {
        return qId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public String getQuestion1() {
        return question1;
    }

    public String getQuestion2() {
        return question2;
    }

    public String getMinLabel() {
        return minLabel;
    }

    public String getMaxLabel() {
        return maxLabel;
    }

    public int getQuestionType() {
        return questionType;
    }

    public String getFollowUpText() {
        return followUpText;
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(qId);
        dest.writeInt(questionId);
        dest.writeString(question1);
        dest.writeString(question2);
        dest.writeString(minLabel);
        dest.writeString(maxLabel);
        dest.writeInt(questionType);
        dest.writeString(followUpText);
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels the object, such as through
     * getParcelable in NPSDialogFragment.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public SurveyQuestion createFromParcel(Parcel in) {
            return new SurveyQuestion(in);
        }

        @Override
        public SurveyQuestion[] newArray(int size) {
            return new SurveyQuestion[size];
        }
    };
}

/*
 * Gson target for the questions of a video. data lists each question with its type, title,
 * optional picture, skip flag, the second it shows at, and its answers. Each answer carries its
 * text, an isTrue code and a select flag that is changed through setSelect.
 */
package com.obnovex.cloudplayer.corelibrary.entity;

import java.util.List;

public class VideoQuestionEntity {

    private List<VideoQuestion> data;

    public List<VideoQuestion> getData() {
        return data;
    }

    public static class VideoQuestion {
        // "1" single choice
        private String type;
        private String typeName;
        private String title;
        private String picUrl;
        // "1" can be skipped
        private String isJumpOver;
        // s, when the question shows
        private long timePoint;
        /**
         * Kept in the server's order; nothing here sorts the answers or checks how many are right.
         */
        private List<VideoAnswerInfo> answerList;

        public String getType() {
            return type;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getTitle() {
            return title;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getIsJumpOver() {
            return isJumpOver;
        }

        public long getTimePoint() {
            return timePoint;
        }

        public List<VideoAnswerInfo> getAnswerList() {
            return answerList;
        }
    }

    public static class VideoAnswerInfo {
        private String answer;
        // "1" right, "2" wrong
        private String isTrue;
        /**
         * Changed through setSelect; it is false after a parse unless the JSON sets it.
         */
        private boolean select;

        public String getAnswer() {
            return answer;
        }

        public String getIsTrue() {
            return isTrue;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}

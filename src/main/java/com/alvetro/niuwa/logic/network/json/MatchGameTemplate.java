/*
 * Models a match-game response whose data holds questions. Each question has a correct
 * FlashCardModel, a list of answer cards, the strings eq and cq, and an audio url. The lists start
 * empty.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

public class MatchGameTemplate {

    public int code;
    public DataPart data;

    static public class DataPart {
        public String _id;
        public ArrayList<QuestionsPart> questions = new ArrayList<>();
        public String typ;
    }

    static public class QuestionsPart {
        public FlashCardModel correct;
        public String eq;
        public String cq;
        public ArrayList<FlashCardModel> answers = new ArrayList<>();
        public String audiourl;
    }

}

/*
 * Models a lesson-report response as a code plus a list of entries. Each entry has a status, a
 * score and lists of learned items grouped by kind. The status helpers compare exact lowercase
 * strings, and getScoreImageRes maps the score to a grade drawable. The ExtBean getters turn
 * selected lists into one display string through a shared joiner.
 */
package com.alvetro.niuwa.logic.network.json;

import com.alvetro.niuwa.R;

import java.util.List;

public class LessonReportDetailTemplate {

    public int code;

    public List<DataBean> data;

    public static class DataBean {
        public String _id;
        public String ttl;
        public String thmb;
        public int score;
        public String status;

        public ExtBean ext;

        /**
         * Case-sensitive match, so "Completed" or a null status gives false.
         */
        public boolean isCompleted(){
            return "completed".equals(status);
        }

        public boolean isCurrent(){
            return "current".equals(status);
        }

        /**
         * Tests the bands from the top down, so the upper bound in each later test is already
         * implied by the failed test before it. For example, 85 fails the first test and returns
         * grad_a, 45 returns grad_b and 44 returns grad_failed. A negative score falls through to
         * 0, so callers must handle that value.
         */
        public int getScoreImageRes(){
            if(score >= 90){
                return R.drawable.grad_a_plus;
            }else if(score >= 80 && score < 90){
                return R.drawable.grad_a;
            }else if(score >= 70 && score < 80){
                return R.drawable.grad_b_plus;
            }else if(score >= 45 && score < 70){
                return R.drawable.grad_b;
            }else if(score >= 0 && score < 45){
                return R.drawable.grad_failed;
            }else{
                return 0;
            }
        }

        public static class ExtBean {
            public List<String> phrase;
            public List<String> alphabet;
            public List<String> sightword;
            public List<String> pronounce;
            public List<String> extendword;
            public List<String> shortvowel;
            public List<String> alphabetfamily;
            public List<String> rhymeword;
            public List<String> extrarhymeword;
            public List<String> shortphrase;

            public  List<String> sentence;

            public List<String> song;

            public List<String> interaction;

            public List<String> word;

            public List<String> touch;
            public String typ;

            /**
             * Each getter below passes one list to getStringFromList, so a missing list yields ""
             * rather than null.
             */
            public String getAlphabetStr(){
                return getStringFromList(alphabet);
            }

            public String getSightStr(){
                return getStringFromList(sightword);
            }

            public String getExtendWordStr(){
                return getStringFromList(extendword);
            }

            public String getPronounceStr(){
                return getStringFromList(pronounce);
            }

            public String getShortvowelStr(){
                return getStringFromList(shortvowel);
            }

            public String getAlphabetFamilyStr(){
                return getStringFromList(alphabetfamily);
            }

            public String getRhymewordStr(){
                return getStringFromList(rhymeword);
            }

            public String getExtraRhymewordStr(){
                return getStringFromList(extrarhymeword);
            }

            // Joins the items with a full-width comma; a null list gives an empty string.
            private String getStringFromList(List<String> list){
                // The separator goes before every item except the first, so ["a", "b", "c"] gives
                // "a，b，c" and a one-item list has no separator.
                StringBuilder type = new StringBuilder();
                if(list != null){
                    for(int i = 0; i < list.size(); i++){
                        if(i != 0){
                            type.append("，");
                        }
                        type.append(list.get(i));
                    }
                }

                return type.toString();
            }
        }
    }
}

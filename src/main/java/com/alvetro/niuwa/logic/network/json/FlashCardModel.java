/*
 * Holds one flash card: _id, typ, cts, word, cword, pic, clr and audio, all kept as strings.
 */
package com.alvetro.niuwa.logic.network.json;

public class FlashCardModel {
    public String _id;
    public String typ;
    public String cts;
    public String word;
    public String cword;
    public String pic;
    public String clr;
    public String audio;

    /**
     * Prints every field except cword, under the label CardPart.
     */
    @Override
    public String toString() {
        return "CardPart{" +
                "_id='" + _id + '\'' +
                ", typ='" + typ + '\'' +
                ", cts='" + cts + '\'' +
                ", word='" + word + '\'' +
                ", pic='" + pic + '\'' +
                ", clr='" + clr + '\'' +
                ", audio='" + audio + '\'' +
                '}';
    }
}

/*
 * Holds a favourite result: a status code and a data block with _id, bid and a boolean fav flag.
 */
package com.alvetro.niuwa.logic.network.json;

public class FavResultTemplate {
    
    public int code;
    public DataPart data;
    
    public static class DataPart {
        
        public String _id;
        public String bid;
        public boolean fav;
    }
}

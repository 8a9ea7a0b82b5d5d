/*
 * Gson envelope for a story fetch: a status code, with the Story in data.
 */
package com.alvetro.niuwa.module.story.data.json;

public class StoryResponse {
    public int code;
    public Story data;
}

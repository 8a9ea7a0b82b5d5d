/*
 * Implements the AndServer RequestHandler callback for an HTTP route, receiving the Apache
 * HttpCore request, response and context; both the constructor and handle are annotated as
 * requiring API level 19.
 */
package com.alvetro.niuwa.module.LocalServer.handler;

import android.support.annotation.RequiresApi;

import com.yanzhenjie.andserver.RequestHandler;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * @description 请求游戏路由
 */

public class RequestGameHandler implements RequestHandler {

    @RequiresApi(api = 19)
    public RequestGameHandler() {
    }

    @RequiresApi(api = 19)
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {
    }
}

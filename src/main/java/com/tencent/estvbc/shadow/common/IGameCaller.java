/*
 * Each game engine has its own implementation; the JSON arrives as plain text.
 */
package com.tencent.estvbc.shadow.common;

/**
 * Hands a JSON message to the game engine.
 */
public interface IGameCaller {
    void call(String json);
}

/*
 * Single callback through which request results, keyed by request id, reach the engine.
 */
package app.engine;

/**
 * The game engine's side, which the engine hands in: it receives the results of its requests.
 */
public interface EngineNotifier {
    void onHttpResponse(int requestId, int result, String response);
}

/**
 * Unless canvas.resetScreen is set, runs ResourceLoader's init and execute with the canvas codes,
 * storing execute's result in resetScreen.
 */
final class LoadTask implements Runnable {
    private GameCanvas canvas;

    LoadTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        if (!canvas.resetScreen) {
            canvas.gameState = ResourceLoader.getInstance();
            canvas.gameState.init(canvas.shortCode, canvas.premiumCode);
            canvas.resetScreen = canvas.gameState.execute();
        }
    }
}

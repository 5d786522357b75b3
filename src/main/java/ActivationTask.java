/**
 * Runs a one-time check: while roleCount is below requiredCount, it gets the ResourceLoader
 * instance, configures it with the canvas's shortCode and premiumCode, and submits. If submit
 * succeeds, roleCount goes up by one and the role record is saved. sfxEnabled is off during submit
 * and turned back on whichever way it ends.
 */
final class ActivationTask implements Runnable {
	private GameCanvas canvas;

	ActivationTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		if(this.canvas.roleCount < this.canvas.requiredCount) {
			this.canvas.gameState = ResourceLoader.getInstance();
			if(this.canvas.roleCount < this.canvas.requiredCount) {
				this.canvas.gameState.configure(this.canvas.shortCode, this.canvas.premiumCode);
				this.canvas.locked = this.canvas.gameState.submit();
				this.canvas.sfxEnabled = false;
				if(this.canvas.locked) {
					GameCanvas target = this.canvas;
					++target.roleCount;
					this.canvas.saveRoleRecord();
					this.canvas.sfxEnabled = true;
					return;
				}

				this.canvas.sfxEnabled = true;
			}
		}

	}
}

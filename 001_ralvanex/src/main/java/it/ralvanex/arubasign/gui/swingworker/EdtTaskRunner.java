/*
 * Runs queued Runnable tasks in order, requeues through runRemaining the tasks after one that
 * throws, then rethrows. scheduleRun starts a one-shot Swing timer whose callback calls the
 * inherited run().
 */
package it.ralvanex.arubasign.gui.swingworker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.Timer;

final class EdtTaskRunner extends TaskBatch implements ActionListener {
	@Override
	protected final void runBatch(List tasks) {
		int i = 0;
		try {
			Iterator it = tasks.iterator();

			while (it.hasNext()) {
				Runnable task = (Runnable) it.next();
				// The counter is bumped before run(), so a task that throws counts as consumed. If
				// the third of five tasks throws, i is 3 and only the last two are requeued.
				i++;
				task.run();
			}
		} catch (Throwable thrown) {
			// reschedule the tasks that did not get to run
			if (i < tasks.size()) {
				Runnable[] remaining = new Runnable[tasks.size() - i];
				for (int j = 0; j < remaining.length; j++) {
					remaining[j] = (Runnable) tasks.get(i + j);
				}
				runRemaining(true, remaining);
			}

			throw thrown;
		}

		if (i < tasks.size()) {
			Runnable[] remaining = new Runnable[tasks.size() - i];
			for (int j = 0; j < remaining.length; j++) {
				remaining[j] = (Runnable) tasks.get(i + j);
			}
			runRemaining(true, remaining);
		}

	}

	@Override
	protected final void scheduleRun() {
		Timer timer;

		// Fires actionPerformed once on the event dispatch thread after 33 ms.
		timer = new Timer(33, this);

		timer.setRepeats(false);
		timer.start();
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		run();

	}

}

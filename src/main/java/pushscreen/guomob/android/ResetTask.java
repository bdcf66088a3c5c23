/*
 * Ends the delay opened by scheduleReset, so notification updates resume for tasks that hide them.
 */
package pushscreen.guomob.android;

public class ResetTask implements Runnable
{
    final DownloadTask task;
    
    ResetTask(DownloadTask downloadTask)
    {
        super();
        task = downloadTask;
    }
    
    @Override
    public void run()
    {
        task.delayActive = false;
    }
}

/*
 * Delivers PushAdLoader outcomes to its callback on the thread whose Looper the handler was
 * created with: message 0 calls onError, and 1 calls onResult with the loader's stored response.
 * Other codes, or a missing callback, do nothing.
 */
package pushscreen.guomob.android;

import android.os.Handler;
import android.os.Message;

class LoaderHandler extends Handler
{
    final PushAdLoader loader;
    
    LoaderHandler(PushAdLoader pushAdLoader)
    {
        super();
        loader = pushAdLoader;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        if (!Thread.currentThread().isInterrupted())
        {
            switch (msg.what)
            {
            case 0:
                if (loader.callback != null)
                {
                    loader.callback.onError();
                }
                break;
            case 1:
                if (loader.callback != null)
                {
                    loader.callback.onResult(loader.response);
                }
                break;
            default:
                break;
            }
        }
        super.handleMessage(msg);
    }
    
}

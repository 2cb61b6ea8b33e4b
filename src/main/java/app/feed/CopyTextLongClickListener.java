/*
 * Long-press handler that copies the current text of a TextView to the system clipboard and
 * confirms with a short toast.
 */
package app.feed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevik.treadmill.R;

public class CopyTextLongClickListener implements View.OnLongClickListener {
    public final TextView textView;

    public CopyTextLongClickListener(ChatAdapter chatAdapter, TextView view) {
        textView = view;
    }

    @Override
    public boolean onLongClick(View view) {
        String text = this.textView.getText().toString();
        Context context = view.getContext();
        ((ClipboardManager) context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(text, text));
        Toast.makeText(context, context.getString(R.string.chat_message_toast_copied), Toast.LENGTH_SHORT).show();
        return true;
    }
}

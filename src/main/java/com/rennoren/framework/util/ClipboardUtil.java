/*
 * Reads the first clipboard item as text, or returns null when the clipboard is empty.
 */
package com.rennoren.framework.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪切板
 */
public class ClipboardUtil {
    public static String getClipboardContent(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // coerceToText turns non-text items such as URIs into text instead of failing.
            return clip.getItemAt(0).coerceToText(context).toString();
        }
        return null;
    }
}

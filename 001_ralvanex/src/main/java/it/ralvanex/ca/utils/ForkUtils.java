package it.ralvanex.ca.utils;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * Windows shell32: opens a file or program with its default handler.
 */
public interface ForkUtils extends Library {

    int ShellExecuteA(Pointer hwnd, String operation, String file, String parameters, String directory, int showCmd);
}

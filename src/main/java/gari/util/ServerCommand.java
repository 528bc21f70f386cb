package gari.util;

import gari.net.QuipBuffer;
import gari.news.NewsChannel;

import java.io.IOException;

/**
 * object that represent a commande send to a server that return a file. This is
 * the classe that handle the different command such as : F filename
 */

public final class ServerCommand {
    /**
     * ask the server for a file.
     */
    public static void askForFile(String file, NewsChannel channel) throws IOException {
        // A null file sends nothing. The reply is not read here; the caller must receive it.
        if(file != null) {
            channel.send(new QuipBuffer("F " + file));
        }
    }


}

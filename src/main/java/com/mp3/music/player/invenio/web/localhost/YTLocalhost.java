/*
 * Serves one HTML page and a few script and HTML assets to local HTTP clients, reading the assets
 * from a folder on disk. initAssets must run first, because it sets that folder and the name
 * prefixes that request paths are matched against. initNewHttpSession builds one YtHttpSession per
 * socket from its extra arguments, giving it the page text and, optionally, replacement text for
 * the base_js asset. In each session, handleRequest picks the body from the first GET line and
 * stores it in toWrite and contentType; handleResponse must run after it and writes them out after
 * a 200 status line.
 */
package com.mp3.music.player.invenio.web.localhost;

import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.CustomHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;

public class YTLocalhost extends BasicLocalHost
{

    private File basicFolder;
    String scheduler_js_url = null;
    String page_id_js_url = null;
    String base_js = null;
    String desktop_polymer_js = null;
    String network_js_url = null;
    String spf_js_url = null;
    String web_applications_next_lite_js_url = null;
    String desktop_polymer_html = null;

    public YTLocalhost(String tag) throws IOException
    {
        super("YT localhost", tag);
    }

    public YTLocalhost(String tag, String localhost) throws IOException
    {
        super("YT localhost", tag, localhost);

    }

    /**
     * The three asset strings are matched as prefixes of the request path that follows "GET /",
     * and folder is where the matching files are read from.
     */
    public void initAssets(String folder, String base_js, String desktop_polymer_js, String desktop_polymer_html)
    {
        this.base_js = base_js;
        this.desktop_polymer_js = desktop_polymer_js;
        this.desktop_polymer_html = desktop_polymer_html;
        basicFolder = new File(folder);
    }

    @Override
    protected YtHttpSession initNewHttpSession(Socket socket, String... extra)
    {
        // Only extra[0] is logged, but extra must hold at least two elements, since extra[1] is
        // always read as the page text.
        Utils.logForDebug(LOG_TAG, "<><<><>><   arrays " + extra.length + "  " + extra[0]);
        int arraysize = extra.length;
        // With three or more elements, extra[2] becomes the base_js body, which is then served
        // from memory instead of from disk.
        if (arraysize < 3)
        {
            return new YtHttpSession(socket, extra[1]);
        } else
        {
            return new YtHttpSession(socket, extra[1], extra[2]);
        }

    }

    @Override
    protected boolean shouldTreatThisRequest()
    {
        return true;
    }

    /**
     * Per-connection state: handleRequest leaves the response body in toWrite and its MIME type in
     * contentType, and handleResponse writes them; a null toWrite selects the short fallback
     * response.
     */
    protected class YtHttpSession extends BasicLocalHost.HttpSession
    {

        private String pageCode;
        private byte[] toWrite;
        private String basJSCode;
        private String contentType;

        YtHttpSession(Socket socket, String pageCode)
        {
            super(socket);

            this.pageCode = pageCode;

        }

        YtHttpSession(Socket socket, String pageCode, String basJSCode)
        {
            super(socket);

            this.pageCode = pageCode;
            this.basJSCode = basJSCode;

        }

        @Override
        protected String handleRequest(Socket socket)
        {
            try
            {
                // Kept in the inherited field so the finally block in handleResponse can close it.
                inputStreamLinkToClose = socket.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStreamLinkToClose));
                String zone = null;
                String line;
                BOF:
                while ((line = reader.readLine()) != null)
                {
                    Utils.logForDebug(LOG_TAG, ">>>> request localhost " + line);
                    // Lines before the first GET line are skipped. Every branch under this test
                    // leaves the loop, so only one GET line is acted on and later header lines
                    // stay unread.
                    if (line.startsWith("GET /"))
                    {
                        // Dropping the five characters "GET /" leaves the path and protocol. So
                        // "GET / HTTP/1.1" yields " HTTP/1.1", whose leading " H" marks a request
                        // for the root page, while "GET /a.js?v=1 HTTP/1.1" yields "a.js?v=1
                        // HTTP/1.1".
                        zone = line.substring(5);
                        if (zone.startsWith(" H"))
                        {
                            Utils.logForDebug(LOG_TAG, ">>>> request localhost 1");
                            // The "zz" marker tells the code after the loop that toWrite already
                            // holds the page, so no file needs reading.
                            zone = "zz";
                            toWrite = pageCode.getBytes("UTF-8");
                            pageCode = null;
                            contentType = secureConstants.MIME_HTML;
                            break;
                        } else if (zone.startsWith(base_js))
                        {
                            Utils.logForDebug(LOG_TAG, ">>>> request localhost 2");

                            // Replacing zone with the bare asset name drops any query string and
                            // the protocol, so it can be used directly as the file name.
                            zone = base_js;
                            contentType = secureConstants.MIME_JAVASCRIPT;
                            break;

                        } else if (zone.startsWith(desktop_polymer_js))
                        {

                            Utils.logForDebug(LOG_TAG, ">>>> request localhost 3");

                            zone = desktop_polymer_js;
                            contentType = secureConstants.MIME_JAVASCRIPT;
                            break;

                        } else if (zone.startsWith(desktop_polymer_html))
                        {
                            Utils.logForDebug(LOG_TAG, ">>>> request localhost 4");

                            // The folder listing is scanned for a name containing
                            // desktop_polymer_html, and the last match wins. If nothing matches,
                            // the split below throws, the catch leaves toWrite null and the
                            // fallback response is sent.
                            String[] files = basicFolder.list();
                            String selectedFileName = null;
                            for (String f : files)
                            {
                                if (f.contains(desktop_polymer_html))
                                {
                                    selectedFileName = f;
                                }
                            }

                            String arr[] = selectedFileName.split("/");
                            zone = arr[arr.length - 1];
                            contentType = secureConstants.MIME_HTML;

                            break;
                        } else
                        {
                            Utils.logForDebug(LOG_TAG, ">>>> request localhost 5");
                            zone = null;
                            toWrite = null;
                            pageCode = null;
                            break BOF;
                        }
                    } else
                    {
                        toWrite = null;
                    }

                }

                // zone is also still null when the stream ends before any GET line, or when the
                // path matched nothing.
                if (zone == null)
                {
                    zone = null;
                    pageCode = null;
                    toWrite = null;
                } else
                {
                    if (!zone.equals("zz"))
                    {
                        // Only base_js can come from memory, and only when the session was built
                        // with basJSCode; every other asset is read from basicFolder.
                        if (!zone.equals(base_js) || basJSCode == null)
                        {
                            File file = new File(basicFolder, zone);
                            InputStream inputStream = new java.io.FileInputStream(file);
                            try
                            {
                                int total = 0;
                                // The buffer is sized to the file, and the loop stops when read
                                // returns 0 or -1. For a 10-byte file the first read returns 10;
                                // the next asks for 0 bytes and returns 0.
                                toWrite = new byte[(int) file.length()];
                                do
                                {
                                    int result = inputStream.read(toWrite, total, toWrite.length - total);
                                    if (result > 0)
                                    {
                                        total = total + result;
                                    } else
                                    {
                                        break;
                                    }
                                } while (true);
                            } finally
                            {
                                inputStream.close();
                            }
                        } else
                        {
                            // getBytes() here uses the platform default charset, whereas the page
                            // above is encoded as UTF-8.
                            toWrite = basJSCode.getBytes();
                        }
                    }
                }

            } catch (Exception e)
            {
                Utils.printStackTraceOnlyForDebug(e);
            }
            return socket.getInetAddress().toString();
        }

        @Override
        public void handleResponse(Socket socket)
        {

            try
            {
                // A failure to set keep-alive is only logged; the response is still written.
                socket.setKeepAlive(true);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                outLinkToClose = socket.getOutputStream();

                // After the status line, each header is written as a "Name: value" line, then an
                // empty line, then the body; Content-Length is taken from the body size.
                if (toWrite != null)
                {
                    CL = toWrite.length;
                    ArrayList<CustomHttpClient.NameValuePair> list = new ArrayList<CustomHttpClient.NameValuePair>();
                    list.add(new CustomHttpClient.NameValuePair(secureConstants.CONTENT_LENGTH, String.valueOf(CL)));
                    list.add(new CustomHttpClient.NameValuePair(secureConstants.ACCEPT_RANGES, "none"));
                    list.add(new CustomHttpClient.NameValuePair(secureConstants.CONTENT_TYPE, contentType));
                    list.add(new CustomHttpClient.NameValuePair(secureConstants.CONNECTION, secureConstants.KEEP_ALIVE_LC));
                    String ans = secureConstants.RESPONSE_200;
                    outLinkToClose.write(ans.getBytes());
                    for (CustomHttpClient.NameValuePair h : list)
                    {
                        String current_h = h.first + ": " + h.second + "\r\n";
                        outLinkToClose.write(current_h.getBytes());
                    }
                    outLinkToClose.write("\r\n".getBytes());
                    outLinkToClose.write(toWrite);

                } else
                {
                    // With no body, only a status line and a short "Z" line are written, and the
                    // output is closed without headers.
                    CL = 0;
                    String ans = secureConstants.RESPONSE_200;
                    outLinkToClose.write(ans.getBytes());
                    outLinkToClose.write("Z\r\n".getBytes());
                    closeOutputStream(1);
                }

            } catch (Exception e)
            {
                Utils.printStackTraceOnlyForDebug(e);
            } finally
            {
                // Runs on every path, so after one response both the output stream and the input
                // stream saved in handleRequest are closed.
                closeOutputStream(2);
                if (inputStreamLinkToClose != null)
                {
                    try
                    {
                        inputStreamLinkToClose.close();
                    } catch (Exception e)
                    {

                    }

                }
            }
        }

    }
}

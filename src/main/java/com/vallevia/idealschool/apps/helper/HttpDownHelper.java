/*
 * Fetches content over HTTP with HttpURLConnection. downloadSource returns the response body as a
 * string. downloadList passes the body to StringToList, which strips square brackets and splits on
 * commas. writeNetFile copies the raw bytes into an in-memory stream. In the two text methods an
 * IOException is printed and swallowed, so callers get whatever was read up to the error.
 */
package com.vallevia.idealschool.apps.helper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class HttpDownHelper {

    private static final String SEP1 = ",";

    /**
     * @param downUrl
     * @return ArrayList<String>
     */
    public static ArrayList<String> downloadList(String downUrl) {
        StringBuffer sb = new StringBuffer();
        BufferedReader bf = null;
        try {
            URL url = new URL(downUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            bf = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String s;
            // readLine drops line breaks, so lines are joined with no separator between them.
            while ((s = bf.readLine()) != null) {
                sb.append(s);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bf != null) {
                    bf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return StringToList(sb.toString());
    }

    public static String downloadSource(String addr) {
        StringBuffer sb = new StringBuffer();
        BufferedReader bf = null;
        try {
            URL url = new URL(addr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            bf = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String s;
            while ((s = bf.readLine()) != null) {
                sb.append(s);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bf != null) {
                    bf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 对String类型的数据解析
     *
     * @param string
     * @return
     */
    public static ArrayList<String> StringToList(String string) {
        // Null or empty input gives null, not an empty list. downloadList therefore returns null
        // when nothing could be read.
        if (string == null || string.equals("")) {
            return null;
        }
        // Every bracket is removed wherever it appears, and spaces are kept. For example, "[a, b]"
        // becomes "a" and " b".
        string = string.replace("[", "");
        string = string.replace("]", "");
        ArrayList<String> apps = new ArrayList<>();
        // String.split drops trailing empty items, so "a,b," yields two entries.
        String[] appsName = string.split(SEP1);
        for (String anAppsName : appsName) {
            apps.add(anAppsName);
        }
        return apps;
    }

    //将网络文件读入内存输出流中
    public OutputStream writeNetFile(String path) throws IOException {
        InputStream is = ((HttpURLConnection) new URL(path).openConnection()).getInputStream();
        OutputStream outputStream = new ByteArrayOutputStream();
        int b = 0;
        try {
            while ((b = is.read()) != -1) {
                outputStream.write(b);
            }
        } finally {
            is.close();
        }
        return outputStream;
    }

}

package com.module.stock.data;

/**
 * One entry of the file chooser: its name relative to the current folder, and whether it is a
 * folder (1) and readable (1).
 */
public class LocalFileData {
    public String m_filepath;
    public int m_dir;
    public int m_read;

    public LocalFileData(String filepath, int dir, int read) {
        m_filepath = filepath;
        m_dir = dir;
        m_read = read;
    }

    public String getFilePath() {
        return m_filepath;
    }

    public int getDir() {
        return m_dir;
    }
}

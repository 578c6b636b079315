/*
 * Holds one image folder's path, its derived display name, the path of its first image and its
 * image count, for the folder list.
 */
package com.ralririo.ui.memorial;

/**
 * 图片文件夹路径
 */
public class ImageFolder
{
    private String dirPath;
    private String firstImagePath;
    private String dirName;
    private int imageCount;

    public String getDirPath()
    {
        return dirPath;
    }

    /**
     * dirName keeps the last "/", so "/sdcard/DCIM/Camera" gives "/Camera". The path must contain
     * "/", or lastIndexOf returns -1 and substring throws.
     */
    public void setDirPath(String dir)
    {
        this.dirPath = dir;
        int lastIndexOf = this.dirPath.lastIndexOf("/");
        this.dirName = this.dirPath.substring(lastIndexOf);
    }

    public String getFirstImagePath()
    {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath)
    {
        this.firstImagePath = firstImagePath;
    }

    public String getDirName()
    {
        return dirName;
    }

    public int getImageCount()
    {
        return imageCount;
    }

    public void setImageCount(int count)
    {
        this.imageCount = count;
    }

}

/*
 * Carries one article's display data as fields with getters and setters. The row type, title,
 * pictures, post time and counters are read back unchanged, and nothing here validates or parses
 * them.
 */
package com.alravik.response;

/**
 * An article of the Bijie news service. ImageType 2 and 3 select the one-picture and three-picture rows;
 * ImgSrcs is a ","-separated list of picture paths relative to ALRAVIK_PIC_URL.
 */
public class ArticleInfo {
    /**
     * ImageType is a primitive int, so an article without a value reads as 0, which matches
     * neither of the two row types named above.
     */
    private int ImageType;
    private String Url;
    private String Title;
    private String ImgSrc;
    /**
     * Splitting a value such as "a.jpg,b.jpg,c.jpg" on "," gives the three paths for the
     * three-picture row; a null value must be checked before splitting.
     */
    private String ImgSrcs;
    private String PostDateTime;
    private int CommentCount;
    private int ReadCount;

    public int getImageType() {
        return ImageType;
    }

    /**
     * The parameter has the same capitalised name as the field, so the this. prefix is what makes
     * the assignment reach the field.
     */
    public void setImageType(int ImageType) {
        this.ImageType = ImageType;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getImgSrc() {
        return ImgSrc;
    }

    public void setImgSrc(String ImgSrc) {
        this.ImgSrc = ImgSrc;
    }

    public String getImgSrcs() {
        return ImgSrcs;
    }

    public void setImgSrcs(String ImgSrcs) {
        this.ImgSrcs = ImgSrcs;
    }

    public String getPostDateTime() {
        return PostDateTime;
    }

    public void setPostDateTime(String PostDateTime) {
        this.PostDateTime = PostDateTime;
    }

    public int getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(int CommentCount) {
        this.CommentCount = CommentCount;
    }

    public int getReadCount() {
        return ReadCount;
    }

    public void setReadCount(int ReadCount) {
        this.ReadCount = ReadCount;
    }
}

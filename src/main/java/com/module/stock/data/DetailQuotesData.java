/*
 * Holds twenty strings as public fields, with a setter for each and no getters, so code that reads
 * the data uses the fields directly. Nothing is parsed or checked, and any field whose setter is
 * never called stays null.
 */
package com.module.stock.data;

/**
 * Detail quote of one stock as RequestGFDetail reads it; every value is kept as the server's text.
 */
public class DetailQuotesData {
    /**
     * Fields start null, and neither they nor the setters convert or validate text, so readers
     * must handle null and non-numeric values.
     */
    public String t;
    public String e;
    public String name;
    public String c;
    public String l;
    public String cp;
    public String ccol;
    public String op;
    public String hi;
    public String lo;
    public String vo;
    public String hi52;
    public String lo52;
    public String mc;
    public String pe;
    public String eps;
    public String delay;
    public String div;
    public String shares;
    public String overview;

    /**
     * Each setter stores its argument as given, null included.
     */
    public void setT(String t) {
        this.t = t;
    }

    public void setE(String e) {
        this.e = e;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setC(String c) {
        this.c = c;
    }

    public void setL(String l) {
        this.l = l;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public void setCcol(String ccol) {
        this.ccol = ccol;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setHi(String hi) {
        this.hi = hi;
    }

    public void setLo(String lo) {
        this.lo = lo;
    }

    public void setVo(String vo) {
        this.vo = vo;
    }

    public void setHi52(String hi52) {
        this.hi52 = hi52;
    }

    public void setLo52(String lo52) {
        this.lo52 = lo52;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    public void setPe(String pe) {
        this.pe = pe;
    }

    public void setEps(String eps) {
        this.eps = eps;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public void setDiv(String div) {
        this.div = div;
    }

    public void setShares(String shares) {
        this.shares = shares;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }
}

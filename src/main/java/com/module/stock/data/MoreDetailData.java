package com.module.stock.data;

/**
 * Quote details for the detail table. The field names are the keys of the quote service's JSON,
 * which Gson fills in; a key the answer lacks leaves its field null.
 */
public class MoreDetailData {
    public String regularMarketOpen;
    public String regularMarketDayHigh;
    public String regularMarketDayLow;
    public String fiftyTwoWeekHigh;
    public String fiftyTwoWeekLow;
    public String regularMarketVolume;
    public String averageDailyVolume3Month;
    public String trailingAnnualDividendRate;
    public String marketCap;
    public String trailingPE;

    public String getregularMarketOpen() {
        return regularMarketOpen;
    }

    public String getregularMarketDayHigh() {
        return regularMarketDayHigh;
    }

    public String getregularMarketDayLow() {
        return regularMarketDayLow;
    }

    public String getfiftyTwoWeekHigh() {
        return fiftyTwoWeekHigh;
    }

    public String getfiftyTwoWeekLow() {
        return fiftyTwoWeekLow;
    }

    public String getregularMarketVolume() {
        return regularMarketVolume;
    }

    public String getaverageDailyVolume3Month() {
        return averageDailyVolume3Month;
    }

    public String gettrailingAnnualDividendRate() {
        return trailingAnnualDividendRate;
    }

    public String getmarketCap() {
        return marketCap;
    }

    public String gettrailingPE() {
        return trailingPE;
    }
}

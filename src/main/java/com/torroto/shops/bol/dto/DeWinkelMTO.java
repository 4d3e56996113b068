/*
 * Describes one shop's configuration on top of MTO. The factory getDeWinkelMTO fills a new
 * instance with category maps, payment domains, click templates and shop URLs, many of them taken
 * from BolDao fields. URLs that lead into the shop are URL-encoded and then substituted into the
 * click template. getMenuItems later builds a label-to-URL menu from four of the stored URLs, and
 * main prints the factory result as JSON through Gson. The setters store the lists and maps they
 * are given, so an instance shares those objects, the static defaults included.
 */
package com.torroto.shops.bol.dto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torroto.mto.MTO;
import com.torroto.mto.ShopCategory;
import com.torroto.shops.bol.dao.BolDao;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeWinkelMTO extends MTO {

    /**
     * Format string with a single %s that receives an already URL-encoded target; PLAZA_CLICK_URL
     * holds the same text, so both produce identical links.
     */
    public static final String CLICK_URL = "http://partner.bol.com/click/click?p=1&t=url&s=YOUR_SITE_ID&f=API&url=%s";
    public static final String PLAZA_CLICK_URL = "http://partner.bol.com/click/click?p=1&t=url&s=YOUR_SITE_ID&f=API&url=%s";

    /**
     * Mutable list filled by an instance initializer in an anonymous ArrayList subclass; the
     * factory hands this very object to each instance, so a change made through getIdealDomains
     * alters the default for every instance.
     */
    public static final List<String> DEFAULT_IDEAL_DOMAINS = new ArrayList<String>() {{
        add("rabobank.nl");
        add("ing.nl");
        add("abnamro.nl");
        add("snsbank.nl");
        add("triodos.nl");
        add("asnbank.nl");
        add("regiobank.nl");
        add("vanlanschot.com");
        add("knab.nl");
    }};

    private String add2BasketUrl;
    private String add2WishListUrl;
    /**
     * Format string with four %s slots; the factory stores it unfilled and getMenuItems fills
     * every slot.
     */
    private String afrekenenUrl;
    private Map<String, String> avCodeMapper;
    private String ebookUrl;
    private Map<String, String> filterMap;
    private List<String> hiddenRefinements;
    private List<String> idealDomains;
    private String orderHistoryUrl;
    private String plazaClickUrl;
    /**
     * Format string with one %s slot, stored by the factory without encoding or wrapping in the
     * click template.
     */
    private String productReviewTemplate;
    private boolean showAd;
    private String subId;
    private String wishListUrl;
    private boolean withRefinements;

    /**
     * Builds a new list of thirteen categories on each call, so callers never share ShopCategory
     * objects. Each map entry has a display label as its key and an id string as its value; some
     * values join several ids with '+'.
     */
    private static List<ShopCategory> createShopCategories() {

        List<ShopCategory> list = new ArrayList<>();

        ShopCategory cat = new ShopCategory(ShopCategory.Category.BOOK_ENTERTAINMENT);
        list.add(cat);

        // The entries are added after the category is already in the list; this still works
        // because the list holds a reference to the same object.
        cat.getIdNameMap().put("Boeken", "8299");
        cat.getIdNameMap().put("Nederlandse boeken", "8299+8293");
        cat.getIdNameMap().put("eBooks", "8299+7419");
        cat.getIdNameMap().put("Games", "3135");
        cat.getIdNameMap().put("Muziek", "3132");
        cat.getIdNameMap().put("DVD", "3133");
        cat.getIdNameMap().put("Speelgoed", "7934");

        cat = new ShopCategory(ShopCategory.Category.ELECTRONICA);
        list.add(cat);

        cat.getIdNameMap().put("Computer", "3134");
        cat.getIdNameMap().put("Electronica", "3136");
        cat.getIdNameMap().put("Smartphones", "4003+5260+7373");

        cat = new ShopCategory(ShopCategory.Category.BABY_KIND);
        list.add(cat);

        cat.getIdNameMap().put("Baby & kind", "11271");
        cat.getIdNameMap().put("Zwangerschapskleding", "17083");

        cat = new ShopCategory(ShopCategory.Category.SPORT_VRIJETIJD);
        list.add(cat);

        cat.getIdNameMap().put("Sport & Vrije tijd", "14647");

        cat = new ShopCategory(ShopCategory.Category.WOON_SLAPEN);
        list.add(cat);

        cat.getIdNameMap().put("Wonen", "14035");

        cat = new ShopCategory(ShopCategory.Category.HUISHOUD);
        list.add(cat);

        cat.getIdNameMap().put("Househouden", "12001+7373+5260+16638");
        cat.getIdNameMap().put("Koken", "11765+7373+5260+16638");
        cat.getIdNameMap().put("Tafelen", "11857+7373+5260+16638");

        cat = new ShopCategory(ShopCategory.Category.MODE);
        list.add(cat);

        cat.getIdNameMap().put("Sportkleding", "17377");
        cat.getIdNameMap().put("Kinderkleding", "16947");
        cat.getIdNameMap().put("Tassen & Lederwaren", "16799");
        cat.getIdNameMap().put("Zonnebrillen & Accessoires", "16819");
        cat.getIdNameMap().put("Sieraden", "16737");
        cat.getIdNameMap().put("Horloges & Accessoires", "16784");

        cat = new ShopCategory(ShopCategory.Category.MOOI_GEZONDHEID);
        list.add(cat);

        cat.getIdNameMap().put("Mooi & Gezond", "12382");

        cat = new ShopCategory(ShopCategory.Category.INTIMITEIT);
        list.add(cat);

        cat.getIdNameMap().put("Intimiteit", "12605+7373+5260+16638");
        cat.getIdNameMap().put("Erotiek", "6171+7373+5260+16638");

        cat = new ShopCategory(ShopCategory.Category.TUIN_KLUSSEN);
        list.add(cat);

        cat.getIdNameMap().put("Klussen", "13155");
        cat.getIdNameMap().put("Tuin", "12974");

        cat = new ShopCategory(ShopCategory.Category.DIEREN);
        list.add(cat);

        cat.getIdNameMap().put("Dieren", "12748");

        cat = new ShopCategory(ShopCategory.Category.GIFTS);
        list.add(cat);

        cat.getIdNameMap().put("Cadeaubonnen", "20639+7373+5260+16638");
        cat.getIdNameMap().put("Cadeaubonnen voor winkelen", "4281134630");
        cat.getIdNameMap().put("Cadeaubonnen voor mannen", "4281134627");
        cat.getIdNameMap().put("Cadeaubonnen voor vrouwen", "4281134626");
        cat.getIdNameMap().put("Cadeaubonnen voor twee", "4281134625");
        cat.getIdNameMap().put("Cadeaubonnen voor huis & tuin", "4281134628");
        cat.getIdNameMap().put("Cadeaubonnen voor entertainment", "4281059516");

        cat = new ShopCategory(ShopCategory.Category.BLOEMEN_KADO_BONNEN);
        list.add(cat);

        cat.getIdNameMap().put("Bloemen", "14369");

        return list;
    }

    /**
     * Returns a new, fully configured instance on each call, or null if URL encoding throws. UTF-8
     * is a charset that every Java platform must support, so in practice the null path is not
     * reached.
     */
    public static DeWinkelMTO getDeWinkelMTO() {
        DeWinkelMTO mto = null;

        try {
            mto = new DeWinkelMTO();
            // Categories are appended to the list that MTO returns from getShopCategories.
            mto.getShopCategories().addAll(DeWinkelMTO.createShopCategories());
            mto.setIdealDomains(DeWinkelMTO.DEFAULT_IDEAL_DOMAINS);
            mto.setAvCodeMapper(BolDao.defaultAvCodeMapping);
            mto.setProductReviewTemplate("http://www.bol.com/nl/p/-/%s/?mobile=false#product_judgement");
            mto.setSubId(BolDao.defaultSubId);
            mto.setWithRefinements(true);
            // The target is encoded before formatting so that its own ':', '/', '?' and '&' do not
            // merge into the click URL's query string; for example, a:/b becomes a%3A%2Fb. The
            // wish list and order history URLs are built the same way.
            mto.setEbookUrl(String.format(CLICK_URL, URLEncoder.encode("https://m.bol.com/nl/bibliotheek/", "UTF-8")));
            mto.setHiddenRefinements(BolDao.HIDDEN_REFINEMENTS);
            mto.setFilterMap(BolDao.FILTER_MAP);
            mto.setWishListUrl(String.format(CLICK_URL, URLEncoder.encode(BolDao.defaultWishListUrl, "UTF-8")));
            // Unlike the ebook, wish list and order history URLs, this value is stored as BolDao
            // gives it and is not wrapped in the click template.
            mto.setAdd2WishListUrl(BolDao.defaultAdd2WishListUrl);
            mto.setShowAd(true);
            mto.setAfrekenenUrl("https://afrekenen.bol.com/nl/winkelwagentje?openapisessionid=%s&returnurl=%s&returnurltext=%s&name=%s");
            mto.setClickUrl(CLICK_URL);
            mto.setPlazaClickUrl(PLAZA_CLICK_URL);
            mto.setPrio(0);
            mto.setCheckoutConfirmUrl("/nl/bestelling-afgerond");
            // The value ends in "id=" so that a product id can be appended directly, and its
            // returnurl parameter is already percent-encoded by hand.
            mto.setAdd2BasketUrl("https://afrekenen.bol.com/nl/winkelwagentje/direct-toevoegen?returnurl=http%3A%2F%2Fshop.example%2FcloseWeb&name=De+Plaza&siteid=YOUR_SITE_ID&id=");
            mto.setOrderHistoryUrl(String.format(CLICK_URL, URLEncoder.encode(BolDao.defaultOrderHistoryUrl, "UTF-8")));

        } catch (UnsupportedEncodingException e) {
            // Drops the partly built instance, so callers get either a complete configuration or
            // null.
            mto = null;
        }

        return mto;
    }

    /**
     * Prints the factory's configuration as JSON. If the factory throws, mto stays null and Gson
     * prints the text null.
     */
    public static void main(String[] args) {
        DeWinkelMTO mto = null;

        try {
            mto = DeWinkelMTO.getDeWinkelMTO();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(mto);

        System.out.println(json);
    }


    public String getAdd2BasketUrl() {
        return add2BasketUrl;
    }

    public String getAdd2WishListUrl() {
        return add2WishListUrl;
    }

    public String getAfrekenenUrl() {
        return afrekenenUrl;
    }

    public Map<String, String> getAvCodeMapper() {
        return avCodeMapper;
    }

    public String getEbookUrl() {
        return ebookUrl;
    }

    public Map<String, String> getFilterMap() {
        return filterMap;
    }

    public List<String> getHiddenRefinements() {
        return hiddenRefinements;
    }

    public List<String> getIdealDomains() {
        return idealDomains;
    }

    /**
     * Builds a new anonymous HashMap on each call, so the order of its four entries is not kept.
     * Any value can be null if its field was never set.
     */
    @Override
    public Map<String, String> getMenuItems() {

        return new HashMap<String, String>() {{
            // The null check is needed because String.format throws when its format string is
            // null. Otherwise all four slots get empty strings, which leaves the parameters
            // present but empty, as in ...?openapisessionid=&returnurl=&returnurltext=&name=.
            put("Winkelwagentje", getAfrekenenUrl() == null ? null : String.format(getAfrekenenUrl(), "", "", "", ""));
            put("Verlanglijstje", getWishListUrl());
            put("Mijn ebooks", getEbookUrl());
            put("Bestellingen", getOrderHistoryUrl());
        }};
    }

    public String getOrderHistoryUrl() {
        return orderHistoryUrl;
    }

    public String getPlazaClickUrl() {
        return plazaClickUrl;
    }

    public String getProductReviewTemplate() {
        return productReviewTemplate;
    }

    public String getSubId() {
        return subId;
    }

    public String getWishListUrl() {
        return wishListUrl;
    }

    public boolean isShowAd() {
        return showAd;
    }

    public boolean isWithRefinements() {
        return withRefinements;
    }

    public void setAdd2BasketUrl(String add2BasketUrl) {
        this.add2BasketUrl = add2BasketUrl;
    }

    public void setAdd2WishListUrl(String add2WishListUrl) {
        this.add2WishListUrl = add2WishListUrl;
    }

    public void setAfrekenenUrl(String afrekenenUrl) {
        this.afrekenenUrl = afrekenenUrl;
    }

    public void setAvCodeMapper(Map<String, String> avCodeMapper) {
        this.avCodeMapper = avCodeMapper;
    }

    public void setEbookUrl(String ebookUrl) {
        this.ebookUrl = ebookUrl;
    }

    public void setFilterMap(Map<String, String> filterMap) {
        this.filterMap = filterMap;
    }

    public void setHiddenRefinements(List<String> hiddenRefinements) {
        this.hiddenRefinements = hiddenRefinements;
    }

    public void setIdealDomains(List<String> idealDomains) {
        this.idealDomains = idealDomains;
    }

    public void setOrderHistoryUrl(String orderHistoryUrl) {
        this.orderHistoryUrl = orderHistoryUrl;
    }

    public void setPlazaClickUrl(String plazaClickUrl) {
        this.plazaClickUrl = plazaClickUrl;
    }

    public void setProductReviewTemplate(String productReviewTemplate) {
        this.productReviewTemplate = productReviewTemplate;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public void setWishListUrl(String wishListUrl) {
        this.wishListUrl = wishListUrl;
    }

    public void setWithRefinements(boolean withRefinements) {
        this.withRefinements = withRefinements;
    }
}

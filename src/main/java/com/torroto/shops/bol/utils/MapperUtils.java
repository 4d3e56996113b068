/*
 * Converts data from the bol open-API client into plain values for display, and builds client list
 * and search requests from the app's own request objects. Null-tolerant unboxing helpers, offer
 * and image pickers, and price formatting let callers read product data without checking each
 * nested value, though getBolOffer and getPartnerOffer still expect offer data to be present. map
 * turns an app request into a client ListResultRequest, choosing a SearchResultsRequest when a
 * search term is set, and mapToSearch builds on map for that search case.
 */
package com.torroto.shops.bol.utils;

import com.bol.api.openapi_4_0.Entry;
import com.bol.api.openapi_4_0.MediaEntry;
import com.bol.api.openapi_4_0.Offer;
import com.bol.api.openapi_4_0.Product;
import com.bol.api.openapi_4_0.Promotion;
import com.bol.openapi.client.request.Constants;
import com.bol.openapi.client.request.ListResultRequest;
import com.bol.openapi.client.request.SearchResultsRequest;
import com.torroto.model.ListModel;
import com.torroto.shops.bol.dto.requestDtos.SortingMethod;
import com.torroto.utils.FactoryUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class MapperUtils {
    private static final String ZERO_PRICE = "0.00";
    /**
     * Shared sort options, each pairing a client sort field with a display label and a direction;
     * PRICE and TITLE appear twice with opposite directions. The fields are public and not final,
     * so reassigning one changes it for every user.
     */
    public static SortingMethod SALES_RANKING       = new SortingMethod(Constants.SortingMethod.RANKING, "Bestverkocht", true);
    public static SortingMethod PRICE_AZ            = new SortingMethod(Constants.SortingMethod.PRICE,                   "Laagste prijs", true);
    public static SortingMethod PRICE_ZA            = new SortingMethod(Constants.SortingMethod.PRICE,                   "Hoogste prijs", false);
    public static SortingMethod TITLE_AZ            = new SortingMethod(Constants.SortingMethod.TITLE,                   "Titel (A-Z)", true);
    public static SortingMethod TITLE_ZA            = new SortingMethod(Constants.SortingMethod.TITLE,                   "Titel (Z-A)", false);
    public static SortingMethod PUBLISH_DATE        = new SortingMethod(Constants.SortingMethod.DATE,                    "Verschijningsdatum", false);
    public static SortingMethod CUSTOMER_RATING     = new SortingMethod(Constants.SortingMethod.RATING,                  "Bestbeoordeeld", false);






// BOOLEAN
    public static boolean _boolean(Boolean i)                                               { return i!=null ? i : false; }
//DOUBLE
    public static double _double(Double i)                                                  { return i != null ? i : 0; }
// INT
    public static int _int(Integer i)                                                       { return i != null ? i : 0 ; }
//LONG
    public static long _long(Integer i)                                                     { return i != null ? i : 0 ; }
    /**
     * Like the other underscore helpers, returns the primitive value, or the zero value (false or
     * 0) when the wrapper is null, so a missing field reads the same as a real zero.
     */
    public static long _long(Long i)                                                        { return i != null ? i : 0 ; }


// PRODUCTS
//-----------------------------------------------------------------------------------------
    public static boolean containsPromotions(Product p) {
        // p must not be null; a null promotion list and an empty one both give false.
        List<Promotion> promotions = p.getPromotions();
        return (promotions != null && !promotions.isEmpty());
    }

// FORMAT
//-----------------------------------------------------------------------------------------
    public static String currencyFormat(String price) {
        // Returns the text unchanged, so an already formatted price passes straight through.
        return price;
    }
    public static String currencyFormat(double price) {
        String result;
        // Values between -0.0001 and 0.00001 count as zero and give an empty string, so a zero
        // price shows nothing.
        if (price > -0.0001 && price < 0.00001)
            result = "";
        else {
            // The tiny addend lifts a double stored just below a half cent over it before %.2f
            // rounds: 1.004999999 becomes 1.005000999 and formats as 1.01. String.format uses the
            // default locale, so the decimal separator may be a comma when formatPrice receives
            // the text.
            price += 0.000001d;
            String formatted = String.format("\u20AC %.2f", price);
            result = FactoryUtil.formatPrice(formatted);
        }
        return result;
    }

// OFFER
//-----------------------------------------------------------------------------------------
    public static Offer getBolOffer(Product p) {
        if (p!=null) {
            // Assumes p has offer data with a non-null offer list. Returns the first offer whose
            // seller id is "0", skipping offers with a null seller; null means no such offer.
            List<Offer> offers = p.getOfferData().getOffers();
            for (Offer o : offers) {
                if (o.getSeller()!=null && "0".equals(o.getSeller().getId()))
                    return o;
            }
        }
        return null;
    }
    public static Offer getPartnerOffer(Product p) {
        if (p!=null) {
            // Same scan as getBolOffer with the test reversed: the first offer whose seller id is
            // anything other than "0", a null id included.
            List<Offer> offers = p.getOfferData().getOffers();
            for (Offer o : offers) {
                if (o.getSeller()!=null && !"0".equals(o.getSeller().getId()))
                    return o;
            }
        }
        return null;
    }
    public static List<Offer> getPartnerOffers(Product p) {
        List<Offer> result = new ArrayList<Offer>();
        // Each level is null-checked, so a product without offer data yields an empty list, never
        // null; the result keeps the product's offer order.
        if (p!=null && p.getOfferData() != null && p.getOfferData().getOffers() != null) {
            List<Offer> offers = p.getOfferData().getOffers();
            for (Offer o : offers) {
                if (o != null && o.getSeller()!=null && !"0".equals(o.getSeller().getId()))
                    result.add(o);
            }
        }
        return result;
    }


    public static String getProductUrl(Product p) {
        String result = null;
        if (p!=null && p.getUrls()!=null) {
            // Returns the value of the first URL entry, or null when p or its URL list is null or
            // the list is empty.
            for (Entry e : p.getUrls()) {
                result = e.getValue(); // always return first
                break;
            }
        }
        return result;
    }


 // RESULT TITLE
 //-----------------------------------------------------------------------------------------
 	public static String getResultTitle(ListModel model) {
 		String result = "";
 		// Returns the original request's category name, or an empty string when the model, its
 		// original request or the category is missing.
 		if (model!=null && model.getOriginalRequest()!=null && model.getOriginalRequest().getCategory()!=null && model.getOriginalRequest().getCategory()!=null ) {
 			result = model.getOriginalRequest().getCategory().getName();
 		}
 		return result;
 	}
// THUMBNAILS
//-----------------------------------------------------------------------------------------
    public static String getThumbnailUrl(Product p) {
        if (p==null)
            return null;

        List<MediaEntry> imagesList = p.getImages();
        if (imagesList == null)
            return null;

        // Each key is searched over the whole list in turn, so the priority is "1", then "m", "s",
        // "xs", whatever the list order; keys compare ignoring case, and a list with only other
        // keys gives null.
        for (MediaEntry entry : imagesList)
            if ("1".equalsIgnoreCase(entry.getKey()))
                return entry.getUrl();

        for (MediaEntry entry : imagesList)
            if ("m".equalsIgnoreCase(entry.getKey()))
                return entry.getUrl();

        for (MediaEntry entry : imagesList)
            if ("s".equalsIgnoreCase(entry.getKey()))
                return entry.getUrl();

        for (MediaEntry entry : imagesList)
            if ("xs".equalsIgnoreCase(entry.getKey()))
                return entry.getUrl();

        return null;
    }



// others
//--------------------
    public static boolean isEmpty(String s) {
        // Only null and "" count as empty; a string of spaces does not.
        return (s == null || s.equals(""));
    }


    public static boolean isPriceZero(String price) {
        if (price == null)
            return false;
        // Only the prefix is compared after trimming: "0.00" and "0.001" give true, while "10.00",
        // "€ 0.00" and null give false.
        return (price.trim().startsWith(ZERO_PRICE));
    }

    public static ListResultRequest map(com.torroto.shops.bol.dto.requestDtos.ListResultRequest req) {
        ListResultRequest newReq;
        // A non-empty term selects a SearchResultsRequest, so the runtime type of the result
        // depends on the term; mapToSearch relies on this.
        if (isEmpty(req.getTerm()))
            newReq = new ListResultRequest();
        else
            newReq = new SearchResultsRequest(req.getTerm());


        // Category ids are appended to the request's existing id list rather than replacing it.
        newReq.getIds().addAll( req.getCategoryIds() );
        newReq.setLimit( req.getNrProducts() );
        newReq.setOffset( req.getOffset() );
        newReq.setListId( req.getListId() );
        newReq.setRa(req.getRa());
        newReq.setRa(req.getRa());
        SortingMethod sm = req.getSortingMethod();
        if (sm!=null) {
            newReq.setSort(sm.getSorting());
            newReq.setSortingAscending(sm.isAscending() );
        }
        newReq.setDataOutput( req.getDataOutput() );
        // The offer type is fixed to the cheapest offer and attributes are turned off, whatever
        // the app request asks for.
        newReq.setOfferTypes( EnumSet.of(Constants.OfferTypes.CHEAPEST) );
        newReq.setIncludeAttributes(false);
        newReq.setType(req.getType());

        return newReq;
    }

    public static SearchResultsRequest mapToSearch(com.torroto.shops.bol.dto.requestDtos.ListResultRequest req) {
            // The cast needs a non-empty term; with an empty term map returns a plain
            // ListResultRequest and this line throws ClassCastException.
            SearchResultsRequest srr = (SearchResultsRequest)map(req);

            srr.getIds().addAll( req.getCategoryIds() );
            srr.setLimit( req.getNrProducts() );
            srr.setOffset( req.getOffset() );
            srr.setListId( req.getListId() );
            srr.setRa(req.getRa());
            SortingMethod sm = req.getSortingMethod();
            if (sm!=null) {
                srr.setSort(sm.getSorting());
                srr.setSortingAscending(sm.isAscending() );
            }
            srr.setDataOutput( req.getDataOutput() );
            srr.setOfferTypes( EnumSet.of(Constants.OfferTypes.CHEAPEST) );
            // Apart from setting the fields map already set, the one difference from map is that
            // attributes follow req.isAttributes().
            srr.setIncludeAttributes(req.isAttributes());
            srr.setType(req.getType());

            return srr;
        }



    public static boolean parseBoolean(String s) {
        boolean result = false;
        try{
            // Boolean.parseBoolean does not throw; it gives true only for "true" in any letter
            // case, and false for null or any other text.
            result = Boolean.parseBoolean(s);
        }catch (Exception ignore) {}
        return result;
    }

    public static long parseLong(String s) {
        long result = 0;
        try{
            // Null, non-numeric and out-of-range input all give 0, so a real "0" cannot be told
            // apart from a failed parse.
            result = Long.parseLong(s);
        }catch (Exception ignore) {}
        return result;
    }
}

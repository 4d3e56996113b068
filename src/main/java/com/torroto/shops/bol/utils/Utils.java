/*
 * Gathers stream and string helpers for the shop client: copying streams, building cache keys from
 * API requests, reading path and query parameters, and turning shop links into in-app actions.
 * handleUrl drives the link side, using getQueryParams for the query string, getPathParam for path
 * segments and prod1Pattern for product ids, and it returns null when a link is not recognised.
 * parseRefinements splits a '+'-joined id string into category ids and the listId, ra and themaId
 * fields of a RefinementIDs.
 */
package com.torroto.shops.bol.utils;

import com.bol.openapi.client.request.ListResultRequest;
import com.bol.openapi.client.request.SearchResultsRequest;
import com.torroto.model.RefinementIDs;
import com.torroto.shops.bol.dto.URLHandlerAction;
import com.torroto.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Copies in 1024-byte chunks until end of stream. Neither stream is flushed or closed here.
     * An I/O error ends the copy with an UncheckedIOException, so a partial copy is not taken
     * for a whole one.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                // read may return fewer bytes than asked for, so only count bytes are written; -1
                // marks the end of the stream.
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(IOException ex){ throw new UncheckedIOException(ex); }
    }



    /**
     * Fields are joined with "|", and null fields appear as the text "null".
     * Changing the field order or the field set changes every key.
     */
    public static String getCacheKey(ListResultRequest req) {
        StringBuilder sb = new StringBuilder();
        sb.append(toString(req.getDataOutput())).append('|');
        sb.append(req.getIncludeAttributes()).append('|');
        sb.append(toString(req.getIds())).append('|');
        sb.append(req.getLimit()).append('|');
        sb.append(req.getListId()).append('|');
        sb.append(req.getRa()).append('|');
        sb.append(req.getOffset()).append('|');
        sb.append(toString(req.getOfferTypes())).append('|');
        sb.append( toString(req.getPids())).append('|');
        sb.append(req.getSortString()).append('|');
        sb.append(req.getType());
        return sb.toString();
    }


    public static String getCacheKey(SearchResultsRequest req) {
        StringBuilder sb = new StringBuilder();
        // The search term and search field come first, followed by the full list key, so a search
        // key always has two more fields than a list key built from the same list settings.
        sb.append(req.getQ()).append('|');
        sb.append(req.getSearchfield()).append('|');
        sb.append(getCacheKey((ListResultRequest) req));
        return sb.toString();

    }


    /**
     * Names are joined with no separator, and an EnumSet iterates in enum declaration order, so
     * the order in which values were added never changes the key.
     */
    private static String toString(EnumSet s) {
        if(s==null)
            return null;

        String result = "";
        for(Object o : s) {
            result += o;
        }

        return result;
    }

    /**
     * Each element is followed by a comma. Element order matters: the same ids in a different
     * order give different keys.
     */
    private static String toString(List s) {
        if(s==null)
            return null;

        String result = "";
        for(Object o : s) {
            result += o + ",";
        }

        return result;
    }

    public static String getPathParam(String path, String p) {
        // Takes the text after the first occurrence of p up to the next '/' or the end of the
        // path. Example: path "/nl/l/x/N/8299/" with p "/N/" gives "8299", the same path without
        // the trailing slash also gives "8299", and a path without "/N/" gives null.
        int start = path.indexOf(p);
        int length = p.length();
        int end = -1;
        if (start != -1) {
            end = path.indexOf("/", start + length);
            if (end == -1)
                end = path.length();
        }
        return (start == -1 || end == -1) ? null : path.substring(start + length, end);
    }

    public static Map<String,String> getQueryParams( String url ) {
        try {
            Map<String,String> params = new HashMap<String, String>();
            // Only the text between the first and second '?' is read; for a URL ending in "?"
            // split drops the trailing empty string, so the result is an empty map.
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    // Only the first two pieces of each pair are used, so "a=b=c" stores "b" for
                    // "a", and a key without '=' maps to "". A repeated key keeps its last value,
                    // and URLDecoder turns '+' into a space.
                    String pair[] = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }
                    params.put(key, value);
                }
            }
            return params;
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 support is required of every Java platform, so this branch is not expected to
            // run.
            throw new AssertionError(ex);
        }
    }

    /**
     * The leading .* is greedy, so the group captures the last run of ten or more digits that
     * directly follows a '/'; shorter digit runs never match.
     */
    public static final Pattern prod1Pattern = Pattern.compile(".*/([0-9]{10,}).*");

    public static URLHandlerAction handleUrl(URL uri) {
        URLHandlerAction action = null;

        String host = uri.getHost();
        String path = uri.getPath();

        // Parameters are read from the whole URL string, so a fragment after '#' stays attached to
        // the last value.
        Map<String, String> params = Utils.getQueryParams(uri.toString());
        // Hosts compare exactly and case-sensitively; for these two hosts the path prefix picks
        // the action, tested in the order below.
        if (("m.bol.com".equals(host) ||  "www.bol.com".equals(host) ) && !StringUtil.isEmpty(path)) {
            if (path.startsWith("/nl/p")) {
                Matcher m = prod1Pattern.matcher(path);
                if (m.matches()) {
                    String ids = m.group(1);
                    action = new URLHandlerAction();
                    action.setAction(URLHandlerAction.Action.OpenProduct);
                    action.setIds(ids);
                }
            } else if (path.startsWith("/nl/l") || path.startsWith("/nl/m")) {
                // ids is null when the path has no "/N/" segment, but an OpenList action is still
                // returned.
                String ids = Utils.getPathParam(path, "/N/");
                action = new URLHandlerAction();
                action.setAction(URLHandlerAction.Action.OpenList);
                action.setIds(ids);
            } else if (path.startsWith("/nl/s")) {
                String searchTerm = Utils.getPathParam(path, "/Ntt/");
                // Without a "/Ntt/" term the category is fixed to "0"; with a term it comes from
                // "/N/" and may be null.
                String catId = (searchTerm == null) ? "0" : Utils.getPathParam(path, "/N/");
                action = new URLHandlerAction();
                action.setAction(URLHandlerAction.Action.Search);
                action.setIds(catId);
                action.setValue(searchTerm);
            } else if (path.startsWith("/nl/winkelwagentje/direct-toevoegen")) {
                String ids = params.get("ids");
                // An empty ids parameter falls back to id. Spaces become commas, so ids=1+2
                // decodes to "1 2" and is passed on as "1,2".
                if (StringUtil.isEmpty(ids)) ids = params.get("id");
                if (ids!=null) {
                    ids = ids.replaceAll(" ", ","); // replace space with comma
                    action = new URLHandlerAction();
                    action.setAction(URLHandlerAction.Action.OpenProducts);
                    action.setIds(ids);
                }
            }
        } else if ("partnerprogramma.bol.com".equals(host)) {
            String pid = params.get("pid");
            // The url parameter is searched for a product id only when there is no pid parameter;
            // unlike the other product branch, the id is stored with setValue, not setIds.
            if (pid==null) {
                String xUrl = params.get("url");
                if (xUrl != null) {
                    Matcher m = prod1Pattern.matcher(xUrl);
                    if (m.matches()) {
                        String ids = m.group(1);
                        action = new URLHandlerAction();
                        action.setAction(URLHandlerAction.Action.OpenProduct);
                        action.setValue(ids);
                    }
                }
            }

        }
        else if ("ss.vendor-links.example".equals(host) ||
                "share.example".equals(host)) {
            // This branch and the next pass the ids parameter through unchanged, without the
            // space-to-comma step.
            String ids = params.get("ids");
            if (ids!=null) {
                action = new URLHandlerAction();
                action.setAction(URLHandlerAction.Action.OpenProducts);
                action.setIds(ids);
            }
        } else if ("s.vendor-links.example".equals(host)) {
            String ids = params.get("ids");
            if (ids!=null) {
                action = new URLHandlerAction();
                action.setAction(URLHandlerAction.Action.OpenProducts);
                action.setIds(ids);
            }
        }
        // null means the link was not recognised or carried no usable ids.
        return action;
    }


    public static RefinementIDs parseRefinements(String catIdString) {
        RefinementIDs result = new RefinementIDs();
        if (catIdString!=null) {
            // String.split never returns null, and returns an empty array only when the string
            // consists solely of '+' characters; such a string cannot start with L, R or T, so the
            // first branch adds the whole string to the category ids.
            String[] all = catIdString.split("\\+");
            if (all==null || all.length==0) {
                if (catIdString.startsWith("L")) {
                    result.setListId(catIdString.substring(1));
                }
                if (catIdString.startsWith("R")) {
                    result.setRa(catIdString.substring(1));
                }
                if (catIdString.startsWith("T")) {
                    result.setThemaId(catIdString.substring(1));
                } else
                    result.getCatIds().add( catIdString );
            } else {
                // A token's first letter picks its field and the rest becomes the value, and a
                // later token with the same letter overwrites an earlier one. Example:
                // "12+L45+R6+T7" gives catIds [12], listId "45", ra "6" and themaId "7". Empty
                // tokens, as in "1++2", add "" to the category ids.
                for (String id : all) {
                    if (id.startsWith("L")) {
                        result.setListId(id.substring(1));
                    } else if (id.startsWith("T")) {
                        result.setThemaId(id.substring(1));
                    } else if (id.startsWith("R")) {
                        result.setRa(id.substring(1));
                    } else
                        result.getCatIds().add( id );
                }
            }
        }
        return result;
    }
}

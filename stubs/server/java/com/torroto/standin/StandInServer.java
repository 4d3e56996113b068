// Stand-in for the servers the app talks to: starts StandInBackend with the shops' built-in MTOs and points the app at it.
package com.torroto.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torroto.dao.DefaultNLSearchSuggestionDao;
import com.torroto.model.ServerState;
import com.torroto.shops.Dao;
import com.torroto.shops.Shop;
import com.torroto.shops.bol.clients.OpenApiDaoImpl;
import com.torroto.shops.bol.dto.DeWinkelMTO;
import com.torroto.shops.bonprix.mto.BonprixMTOGenerator;
import com.torroto.shops.coolblue.mto.CoolblueMTOGenerator;
import com.torroto.shops.cosmox.mto.CosmoxMTOGenerator;
import com.torroto.shops.euroflorist.mto.EuroFloristMTOGenerator;
import com.torroto.utils.ShopHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Tests and the start command call {@link #start()} and then {@link #pointAppAt(String)} before the app's first
 * server call.
 */
public class StandInServer {

    private static StandInBackend backend;

    /**
     * Starts the server on a free port unless it is running; returns its base URL "http://127.0.0.1:PORT/".
     */
    public static synchronized String start() {
        if (backend == null) {
            try {
                StandInBackend started = new StandInBackend(loadData(), StandInServer::builtInMto);
                started.site("WEHKAMP", new WehkampSite(started));
                started.site("CONRAD", new ConradSite(started));
                started.site("COOLBLUE", new CoolblueSite(started));
                started.site("EUROFLORIST", new EuroFloristSite(started));
                started.site("ZALANDO", new ZalandoSite(started));
                started.site("COSMOX", new CosmoxSite(started));
                started.site("BONPRIX", new BonprixSite(started));
                started.route("/bol/", new BolApi(started));
                started.start();
                backend = started;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        return backend.getBase();
    }

    /**
     * Sets every server URL of the app to the stand-in at base (as returned by {@link #start()}).
     */
    public static void pointAppAt(String base) {
        Dao.BASE_URL = base + "api/";
        DefaultNLSearchSuggestionDao.SUGGESTION_URL = base + "suggest/%s/%s";
        OpenApiDaoImpl.API_URL = base + "bol/";
        for (Shop shop : Shop.values()) {
            ShopHelper.getDao(shop).setBaseUrl(base + "shop/" + shop.name() + "/");
        }
    }

    /**
     * Changes the state a shop's serverState.php (and serverStates.php) reports; OK for every shop at start.
     */
    public static void setShopState(Shop shop, ServerState.STATE state, String message) {
        start();
        backend.setShopState(shop.name(), state.name(), message);
    }

    /**
     * Changes the versions checkAppVersion.php compares the app's version with (187 / 150 at start).
     */
    public static void setAppVersion(int current, int oldestSupported) {
        start();
        backend.setAppVersion(current, oldestSupported);
    }

    /**
     * The object each shop's MTO generator builds, which that shop's DAO parses from mto.php.
     */
    static Object builtInMto(String shopName) {
        switch (Shop.valueOf(shopName)) {
            case BOLCOM:
                return DeWinkelMTO.getDeWinkelMTO();
            case WEHKAMP:
                return com.torroto.shops.wehkamp.mto.deprecated.MTOGenerator.wehkamp;
            case CONRAD:
                return com.torroto.shops.conrad.mto.MTOGenerator.mto;
            case COOLBLUE:
                return CoolblueMTOGenerator.mto;
            case EUROFLORIST:
                return EuroFloristMTOGenerator.mto;
            case ZALANDO:
                return com.torroto.shops.zalando.mto.MTOGenerator.mto;
            case COSMOX:
                return CosmoxMTOGenerator.mto;
            case BONPRIX:
                return BonprixMTOGenerator.mto;
            default:
                return null;
        }
    }

    /**
     * standin.json from the test classpath, else from stubs/server/data.
     */
    static JsonObject loadData() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/standin.json");
        if (in == null) {
            in = new FileInputStream("stubs/server/data/standin.json");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * Runs the stand-in alone: prints its base URL and serves until killed.
     */
    public static void main(String[] args) throws InterruptedException {
        System.out.println("app backend and shop backends: " + start());
        for (Shop shop : Shop.values()) {
            System.out.println(shop + " site: " + backend.site(backend.shop(shop.name())));
        }
        Thread.currentThread().join();
    }
}

/*
 * A singleton data-access object for the EuroFlorist shop, built on ShopDao with the EuroFlorist
 * MTO. It turns fetched pages into PageModels through EuroFloristDTOFactory, builds search URLs
 * from a format template, and sends diagnostic runs to EuroFloristFactoryTest.
 */
package com.torroto.shops.euroflorist.dao;

import com.torroto.dao.ShopDao;
import com.torroto.diagnose.TestInput;
import com.torroto.diagnose.TestResult;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.PageModel;
import com.torroto.shops.Shop;
import com.torroto.shops.euroflorist.factory.EuroFloristDTOFactory;
import com.torroto.shops.euroflorist.mto.EuroFloristMTO;
import com.torroto.shops.euroflorist.mto.EuroFloristMTOGenerator;
import com.torroto.shops.euroflorist.test.EuroFloristFactoryTest;
import com.torroto.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.jsoup.nodes.Document;

public class EuroFloristDao extends ShopDao {
    public static final Shop SHOP = Shop.EUROFLORIST;
    private static String BASE_URL = "http://www.shopapps.example/euroflorist/";
    /**
     * Created once when the class loads; the private constructor stops other code from creating
     * more instances.
     */
    private static final EuroFloristDao instance = new EuroFloristDao();
    private EuroFloristDao() {
        super(SHOP, BASE_URL, EuroFloristMTOGenerator.mto);
    }

    public static EuroFloristDao getInstance() {
        return instance;
    }

    @Override
    public PageModel create(URL url, Document doc) {
        return EuroFloristDTOFactory.getInstance().create(url, doc, getMto());
    }

    @Override
    public PageModel doSearch(String term) throws TechnicalException {
        try {
            return parsePage(getSearchUrl(term), null);

        } catch (Exception e) {
            Log.e("BOL_COM", e.getMessage(), e);
            throw new TechnicalException("Er is iets misgegaan bij het zoeken van " + term);
        }
    }

    @Override
    public EuroFloristMTO getMto() {
        // The cast relies on the MTO given to the constructor, which is an EuroFloristMTO.
        return (EuroFloristMTO) super.getMto();
    }

    @Override
    public String getSearchUrl(String term) throws UnsupportedEncodingException {
        return String.format(getSearchUrl(), URLEncoder.encode(term, "UTF-8"));

    }

    @Override
    protected List<TestResult> getTestResults(List<TestInput> testInputs) {
        return EuroFloristFactoryTest.test(testInputs);
    }

    @Override
    public boolean isControlUrl(String url) {
        // No URL counts as a control URL for this shop.
        return false;
    }
}

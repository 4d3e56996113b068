/*
 * Feeds hand-built HTML through BonprixDTOFactory.create, together with the page URL and
 * BonprixMTOGenerator.mto, and checks the PageModel that comes back. One test covers a list page
 * (products, categories and paging). The other covers a filter block whose price range has no
 * maximum.
 */
package com.torroto.shops.bonprix.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.shops.bonprix.mto.BonprixMTOGenerator;

import java.net.URL;

import org.jsoup.Jsoup;
import org.junit.Test;

public class BonprixDTOFactoryTest {

    @Test
    public void parsesListPage() throws Exception {
        // The markup holds one category link, two products and a next-page link. The first product
        // has a plain price, a protocol-relative image and a brand. The second has a former price
        // and a reduced price.
        String html = "<content id=plazalinks><a href=/categorie/dames/>Dames</a></content>"
                + "<div id=page-container>"
                + "<div class=product-list-item><a class=product-link href=/product/shirt-1/>"
                + "<span class=product-image><noscript><img src=//img.bonprix.nl/1.jpg></noscript></span>"
                + "<span class=product-title>Shirt</span><span class=product-brand>bpc</span>"
                + "<span class=product-price>&euro; 19.99</span></a></div>"
                + "<div class=product-list-item><a class=product-link href=/product/jurk-2/><span class=product-title>Jurk</span>"
                + "<span class=\"price former\">29.99</span><span class=\"price price-reduction\"><b>14.99</b></span></a></div>"
                + "</div><ul class=product-list-pagination><li><a class=next href=\"?page=2\">&gt;</a></li></ul>";
        URL url = new URL("http://www.bonprix.nl/categorie/dameskleding/");

        // Jsoup.parse gets no base URI, so the absolute ids expected below can only come from
        // resolving hrefs against the url argument.
        PageModel page = BonprixDTOFactory.getInstance().create(url, Jsoup.parse(html), BonprixMTOGenerator.mto);

        // A list page carries no product detail, only products.
        assertNull(page.getProductDetail());
        assertEquals(2, page.getProducts().size());
        ProductModel shirt = page.getProducts().get(0);
        assertEquals("Shirt", shirt.getTitle());
        assertEquals("bpc", shirt.getSubTitle());
        // The relative href "/product/shirt-1/" resolves against the page URL's host to give the
        // product id.
        assertEquals("http://www.bonprix.nl/product/shirt-1/", shirt.getId());
        // The source text "&euro; 19.99" comes out as "€ 19,99", so the decimal point is turned
        // into a comma.
        assertEquals("\u20ac 19,99", shirt.getOffer().getPrice());
        // The image src "//img.bonprix.nl/1.jpg" takes the http scheme of the page URL.
        assertEquals("http://img.bonprix.nl/1.jpg", shirt.getThumbnailUrl());
        ProductModel dress = page.getProducts().get(1);
        // For a reduced item, the "price-reduction" value becomes the offer price and the "former"
        // value the list price, both formatted like the plain price.
        assertEquals("\u20ac 14,99", dress.getOffer().getPrice());
        assertEquals("\u20ac 29,99", dress.getOffer().getListPrice());
        assertEquals("http://www.bonprix.nl/categorie/dames/", page.getCategories().get(0).getId());
        assertEquals("Dames", page.getCategories().get(0).getName());
        // The anchor with class next inside the pagination list is what sets the has-next-page
        // flag.
        assertTrue(page.isHasNextPage());
    }

    @Test
    public void aPriceFilterWithoutItsMaximumLeavesTheOtherFilters() throws Exception {
        String html = "<div class=product-list-filter><ul id=filters><li><h4>Kleur</h4><a href=?kleur=rood>rood</a></li>"
                + "<li><h4>Prijs</h4><div id=su_preis><input class=minRangeValue value=10><input class=maxRangeValue></div></li></ul></div>";
        URL url = new URL("http://www.bonprix.nl/categorie/dameskleding/");

        PageModel page = BonprixDTOFactory.getInstance().create(url, Jsoup.parse(html), BonprixMTOGenerator.mto);

        // The price input has a minimum of 10 but an empty maximum. Only the colour group
        // survives, so such a price range is dropped without losing the other filters.
        assertEquals(1, page.getRefinements().size());
        assertEquals("Kleur", page.getRefinements().get(0).getName());
    }
}

/*
 * Stand-in for the search service that the app's DefaultRestService calls (yellow and white pages
 * search with paging, details, branches, offers, autosuggest): a small HTTP server on a loopback
 * port, serving the entries of entries.xml as the XML that XMLDataParser reads.
 * URLs: /search?client=yellow|white&q=&where=&lat=&lon=&page=OFFSET, /offers?q=&where=&lat=&lon=&page=,
 * /branches?id=UID&page=, /details?id=UID, /autosuggest?q=&hits=, /images/offer.png.
 * Start: SearchService.start() (free port, returns it) or `java searchservice.SearchService [port]`.
 */
package searchservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public final class SearchService {

    public static final int PAGE_SIZE = 10;
    /** Radius of a search by lat/lon, in km. */
    static final double RADIUS_KM = 25;

    private static HttpServer server;
    private static List<Element> entries;

    private SearchService() {
    }

    /** Starts the service once on a free loopback port; later calls return the same port. */
    public static synchronized int start() throws IOException {
        return start(0);
    }

    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            try (InputStream in = SearchService.class.getResourceAsStream("entries.xml")) {
                NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("item");
                entries = new ArrayList<>();
                for (int i = 0; i < items.getLength(); i++) {
                    entries.add((Element) items.item(i));
                }
            } catch (Exception e) {
                throw new IOException("entries.xml unreadable", e);
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", SearchService::handle);
            // one request at a time: the handlers share the entries' DOM, which is not safe to read concurrently
            server.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "search-service");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return port();
    }

    public static int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("search service on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8380));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "text/xml; charset=UTF-8";
        try {
            Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            switch (path) {
                case "/search":
                    boolean yellow = "yellow".equals(p.get("client"));
                    if (!yellow && !"white".equals(p.get("client"))) {
                        throw new IllegalArgumentException("client must be yellow or white");
                    }
                    // yellow: companies by name or category, adverts apart; white: persons and companies by name
                    List<Element> hits = filter(e -> yellow ? kind(e, "company") : !kind(e, "banner"), yellow, p);
                    List<Element> adverts = new ArrayList<>();
                    if (yellow) {
                        hits.removeIf(e -> "true".equals(e.getAttribute("advert")) && adverts.add(e));
                    }
                    List<Element> banners = yellow && !p.get("q").isEmpty() ? filter(e -> kind(e, "banner"), true, p) : List.of();
                    pages(doc, hits, adverts, banners.isEmpty() ? null : banners.get(0), p);
                    break;
                case "/offers":
                    pages(doc, filter(e -> kind(e, "company") && hasProperty(e, "MYOFFERS"), true, p), List.of(), null, p);
                    break;
                case "/branches":
                    pages(doc, filter(e -> p.get("id").equals(e.getAttribute("branchOf")), false, p), List.of(), null, p);
                    break;
                case "/details":
                    Element entry = entries.stream().filter(e -> text(e, "uid").equals(p.get("id"))).findFirst().orElse(null);
                    if (entry == null) {
                        status = 404;
                        throw new IllegalArgumentException("no entry " + p.get("id"));
                    }
                    doc.appendChild(doc.createElement("pagesDetailsResponse")).appendChild(copy(doc, "item", entry));
                    break;
                case "/autosuggest":
                    autosuggest(doc, p);
                    break;
                case "/images/offer.png":
                    type = "image/png";
                    break;
                default:
                    status = 404;
                    throw new IllegalArgumentException("unknown path " + path);
            }
            if (type.startsWith("image")) {
                try (InputStream in = SearchService.class.getResourceAsStream("offer.png")) {
                    body = in.readAllBytes();
                }
            } else {
                StringWriter xml = new StringWriter();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                body = xml.toString().replace("${base}", base).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = status == 200 ? 400 : status;
            type = "text/plain; charset=UTF-8";
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Entries of the kind that match q (in the title, or with byCategory also a category name), every
     * word of where (in street, postal code or city) and lie within RADIUS_KM of lat/lon; nearest
     * first for lat/lon, else by ranking points.
     */
    private static List<Element> filter(Predicate<Element> kind, boolean byCategory, Map<String, String> p) {
        String q = p.get("q").toLowerCase(Locale.ROOT);
        String[] where = p.get("where").toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
        boolean near = !p.get("lat").isEmpty() && !p.get("lon").isEmpty();
        double lat = near ? Double.parseDouble(p.get("lat")) : 0;
        double lon = near ? Double.parseDouble(p.get("lon")) : 0;
        List<Element> hits = new ArrayList<>();
        for (Element e : entries) {
            if (!kind.test(e)) {
                continue;
            }
            boolean what = q.isEmpty() || text(e, "title").toLowerCase(Locale.ROOT).contains(q);
            NodeList cats = e.getElementsByTagName("category");
            for (int i = 0; byCategory && !what && i < cats.getLength(); i++) {
                what = cats.item(i).getTextContent().trim().toLowerCase(Locale.ROOT).contains(q);
            }
            String address = (text(e, "itemDetails/contact/street") + " " + text(e, "itemDetails/contact/postalCode") + " "
                    + text(e, "itemDetails/contact/city")).toLowerCase(Locale.ROOT);
            boolean place = true;
            for (String w : where) {
                place &= address.contains(w);
            }
            if (what && place && (!near || distance(e, lat, lon) <= RADIUS_KM)) {
                hits.add(e);
            }
        }
        hits.sort(near ? Comparator.comparingDouble(e -> distance(e, lat, lon))
                : Comparator.comparingInt(e -> -Integer.parseInt(text(e, "itemDetails/rankingpoints"))));
        return hits;
    }

    /** The page of hits starting at offset "page", with the total; adverts and banner on the first page only. */
    private static void pages(Document doc, List<Element> hits, List<Element> adverts, Element banner, Map<String, String> p) {
        int offset = p.get("page").isEmpty() ? 0 : Integer.parseInt(p.get("page"));
        Element channel = (Element) doc.appendChild(doc.createElement("pagesResponse")).appendChild(doc.createElement("channel"));
        channel.appendChild(doc.createElement("channelExt")).appendChild(doc.createElement("total"))
                .setTextContent(String.valueOf(hits.size()));
        Element info = (Element) channel.appendChild(doc.createElement("channelInfo"));
        Element ads = (Element) info.appendChild(doc.createElement("mobsponAdvertisements"));
        if (offset == 0) {
            adverts.forEach(a -> ads.appendChild(copy(doc, "item", a)));
            if (banner != null) {
                info.appendChild(copy(doc, "categotyBanner", banner));
            }
        }
        Element items = (Element) channel.appendChild(doc.createElement("items"));
        for (int i = offset; i < Math.min(hits.size(), offset + PAGE_SIZE); i++) {
            items.appendChild(copy(doc, "item", hits.get(i)));
        }
    }

    /** Category names and titles with a word starting with q, at most "hits" (default 10). */
    private static void autosuggest(Document doc, Map<String, String> p) {
        String q = p.get("q").toLowerCase(Locale.ROOT);
        int max = p.get("hits").isEmpty() ? 10 : Integer.parseInt(p.get("hits"));
        Set<String> found = new LinkedHashSet<>();
        for (Element e : entries) {
            NodeList cats = e.getElementsByTagName("category");
            for (int i = 0; i <= cats.getLength(); i++) {
                String s = (i < cats.getLength() ? cats.item(i).getTextContent() : text(e, "title")).trim();
                if (found.size() < max && !q.isEmpty() && (" " + s.toLowerCase(Locale.ROOT)).contains(" " + q)) {
                    found.add(s);
                }
            }
        }
        Element list = (Element) doc.appendChild(doc.createElement("autoSuggestList")).appendChild(doc.createElement("suggestions"));
        found.forEach(s -> list.appendChild(doc.createElement("suggestion")).setTextContent(s));
    }

    private static boolean kind(Element e, String kind) {
        return kind.equals(e.getAttribute("kind"));
    }

    private static boolean hasProperty(Element e, String type) {
        NodeList types = e.getElementsByTagName("type");
        for (int i = 0; i < types.getLength(); i++) {
            if (type.equals(types.item(i).getTextContent().trim())) {
                return true;
            }
        }
        return false;
    }

    /** The entry's child elements under a new element of the given name (the stand-in's attributes stay behind). */
    private static Element copy(Document doc, String name, Element entry) {
        Element copy = doc.createElement(name);
        for (Node n = entry.getFirstChild(); n != null; n = n.getNextSibling()) {
            copy.appendChild(doc.importNode(n, true));
        }
        return copy;
    }

    /** Text of the element at a slash-separated path of child names, "" when missing. */
    private static String text(Element e, String path) {
        for (String name : path.split("/")) {
            Node n = e.getFirstChild();
            while (n != null && !name.equals(n.getNodeName())) {
                n = n.getNextSibling();
            }
            if (n == null) {
                return "";
            }
            e = (Element) n;
        }
        return e.getTextContent().trim();
    }

    private static double distance(Element e, double lat, double lon) {
        double lat2 = Math.toRadians(Double.parseDouble(text(e, "itemDetails/latitude")));
        double lon2 = Math.toRadians(Double.parseDouble(text(e, "itemDetails/longitude")));
        double lat1 = Math.toRadians(lat);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - Math.toRadians(lon)) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> p = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return getOrDefault(key, "");
            }
        };
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }
}

/*
 * Stand-in for the app's servers, not the real ones: the news site (AppConstants.NEWSHOST), the
 * maintenance notice (MANAGEHOST), the statistics (StatisticsHOST) and the training sites
 * (AppConstants.HOST). The app reaches it through the JVM proxy setting (http.proxyHost and
 * http.proxyPort), and it tells the sites apart by the Host header. Every answer is computed from
 * the seed data in stubs/seed.json and from the requests; the training sites keep each account's
 * progress in memory.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInServer
{
    static final String SEED = "stubs/seed.json";
    static final String IMAGES = "stubs/images";

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, TrainingSite> sites = new HashMap<>();
    private final Set<String> installs = new HashSet<>();
    private final Map<String, Integer> activeUsers = new HashMap<>();

    /**
     * Starts on 127.0.0.1:port with a fresh copy of the seed data.
     */
    public static StandInServer start(int port) throws IOException, JSONException
    {
        return new StandInServer(port);
    }

    private StandInServer(int port) throws IOException, JSONException
    {
        data = new JSONObject(new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8));
        JSONObject siteData = data.getJSONObject("Sites");
        for (String host : siteData.keySet())
        {
            JSONObject site = siteData.getJSONObject(host);
            sites.put(host, new TrainingSite(site, data.getJSONObject("Catalogs").getJSONObject(site.getString("Catalog"))));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    /**
     * The live data, for a try that changes what the servers publish (a new version, a notice).
     */
    public JSONObject data()
    {
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        Reply reply;
        try
        {
            Request request = new Request(exchange);
            JSONObject hosts = data.getJSONObject("Hosts");
            if (request.host.equals(hosts.getString("Manage")) && request.path.equals("/jspx.json"))
                reply = Reply.json(data.getJSONObject("Manage"));
            else if (request.host.equals(hosts.getString("Statistics")))
                reply = statistics(request);
            else if (request.host.equals(hosts.getString("News")))
                reply = news(request);
            else if (sites.containsKey(request.host))
                reply = sites.get(request.host).handle(request);
            else
                reply = Reply.status(404);
        }
        catch (JSONException | RuntimeException e)
        {
            e.printStackTrace();
            reply = Reply.status(400);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply statistics(Request request) throws JSONException
    {
        if (request.path.equals("/api/ZJSJ"))
        {
            String device = request.param("SBid");
            if (device.isEmpty())
                return Reply.result(1, "缺少设备标识", null);
            installs.add(device);
            return Reply.result(0, "", new JSONObject().put("Installs", installs.size()));
        }
        if (request.path.equals("/api/MTHYYH"))
        {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            int count = activeUsers.containsKey(today) ? activeUsers.get(today) + 1 : 1;
            activeUsers.put(today, count);
            return Reply.result(0, "", new JSONObject().put("Active", count));
        }
        return Reply.status(404);
    }

    private Reply news(Request request) throws IOException, JSONException
    {
        switch (request.path)
        {
            case "/api/Version":
                JSONArray versions = data.getJSONArray("Versions");
                JSONObject newest = null;
                for (int i = 0; i < versions.length(); i++)
                    if (newest == null || versions.getJSONObject(i).getInt("Code") > newest.getInt("Code"))
                        newest = versions.getJSONObject(i);
                return Reply.result(0, "", newest);
            case "/api/HomePage":
                return Reply.result(0, "", homePage());
            case "/Handler/NewsHandler.ashx":
                int category = Integer.parseInt(request.param("category_Id"));
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject news : objects(data.getJSONArray("News")))
                    if (news.getInt("Category_Id") == category)
                        list.add(newsItem(news));
                list.sort((a, b) -> b.optString("News_ReleaseDate").compareTo(a.optString("News_ReleaseDate")));
                return Reply.json(page(list, request));
            case "/Handler/NewsDetailsHandler.ashx":
                int id = Integer.parseInt(request.param("Id"));
                for (JSONObject news : objects(data.getJSONArray("News")))
                    if (news.getInt("News_Id") == id)
                        return Reply.json(newsItem(news));
                return Reply.status(404);
            case "/Handler/KSPCHandler.ashx":
                return Reply.json(named(data.getJSONArray("Batches"), "TB_KSPC_mc"));
            case "/Handler/DisciplineHandler.ashx":
                List<JSONObject> records = new ArrayList<>();
                for (JSONObject record : objects(data.getJSONArray("Discipline")))
                    if (record.getString("Pc").equals(request.param("Pc")) && record.getString("Wjlx").equals(request.param("Wjlx")))
                        records.add(record);
                return Reply.json(page(records, request));
            case "/Handler/KSGWHandler.ashx":
                return Reply.json(named(data.getJSONArray("Posts"), "Gwmc"));
            case "/Handler/ZSCXHandler.ashx":
                JSONArray found = new JSONArray();
                int type = Integer.parseInt(request.param("Type"));
                for (JSONObject certificate : objects(data.getJSONArray("Certificates")))
                    if (certificate.getString("Name").equals(request.param("Name"))
                            && certificate.getString("Idcard").equalsIgnoreCase(request.param("Idcard"))
                            && certificate.getInt("Type") == type
                            && (type != 1 || certificate.getString("Ksgw").equals(request.param("Ksgw"))))
                        found.put(certificate);
                return Reply.json(found);
        }
        if (data.getJSONObject("Pages").has(request.path))
            return new Reply(200, "text/html; charset=utf-8", data.getJSONObject("Pages").getString(request.path).getBytes(StandardCharsets.UTF_8));
        File image = new File(IMAGES, request.path.replaceFirst("^/images/", ""));
        if (request.path.startsWith("/images/") && image.isFile())
            return new Reply(200, "image/png", Files.readAllBytes(image.toPath()));
        return Reply.status(404);
    }

    /**
     * The home menus; an action whose CustomId names training sites gets their class list, as a
     * string of JSON.
     */
    private JSONObject homePage() throws JSONException
    {
        JSONObject home = new JSONObject(data.getJSONObject("HomePage").toString());
        for (String menu : home.keySet())
            for (JSONObject action : objects(home.getJSONArray(menu)))
            {
                JSONObject custom = action.optJSONObject("CustomId");
                if (custom == null)
                    continue;
                JSONArray classes = new JSONArray();
                JSONArray hosts = custom.getJSONArray("Classes");
                for (int i = 0; i < hosts.length(); i++)
                {
                    String host = hosts.getString(i);
                    JSONObject site = data.getJSONObject("Sites").getJSONObject(host);
                    classes.put(new JSONObject().put("Host", host).put("Name", site.getString("Name"))
                            .put("Hideexam", site.getBoolean("Hideexam")).put("IsInquiry", site.getBoolean("IsInquiry")));
                }
                action.put("CustomId", new JSONObject().put("Code", 0).put("Data", classes).toString());
            }
        return home;
    }

    private static JSONObject newsItem(JSONObject news) throws JSONException
    {
        JSONObject item = new JSONObject(news.toString());
        item.remove("Date");
        if (news.has("Date"))
            item.put("News_ReleaseDate", "/Date(" + parse("yyyy-MM-dd HH:mm", news.getString("Date")).getTime() + "+0800)/");
        return item;
    }

    private static JSONArray named(JSONArray names, String key) throws JSONException
    {
        JSONArray list = new JSONArray();
        for (int i = 0; i < names.length(); i++)
            list.put(new JSONObject().put(key, names.getString(i)));
        return list;
    }

    /**
     * One page (Curpage, default 1) of PageSize items; NextPage equals CurPage on the last page.
     */
    private static JSONObject page(List<JSONObject> items, Request request) throws JSONException
    {
        int size = Integer.parseInt(request.param("PageSize"));
        int current = request.param("Curpage").isEmpty() ? 1 : Integer.parseInt(request.param("Curpage"));
        int count = Math.max(1, (items.size() + size - 1) / size);
        JSONArray list = new JSONArray();
        for (int i = (current - 1) * size; i >= 0 && i < Math.min(items.size(), current * size); i++)
            list.put(items.get(i));
        return new JSONObject().put("CurPage", current).put("NextPage", Math.min(current + 1, count))
                .put("PrevPage", Math.max(current - 1, 1)).put("PageSize", size).put("PageCount", count)
                .put("RecordCount", items.size()).put("PageList", list);
    }

    static Date parse(String pattern, String text)
    {
        try
        {
            return new SimpleDateFormat(pattern).parse(text);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException(text);
        }
    }

    static List<JSONObject> objects(JSONArray array) throws JSONException
    {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(array.getJSONObject(i));
        return list;
    }

    /**
     * What the handlers read of a request: the site (Host header), the path, the query and form
     * parameters, the body and the headers.
     */
    static class Request
    {
        final String host;
        final String method;
        final String path;
        final String body;
        final Headers headers;
        final Map<String, String> params = new HashMap<>();

        Request(HttpExchange exchange) throws IOException
        {
            headers = exchange.getRequestHeaders();
            host = headers.getFirst("Host");
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
            body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            parse(exchange.getRequestURI().getRawQuery());
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parse(body);
        }

        private void parse(String query) throws IOException
        {
            if (query == null)
                return;
            for (String pair : query.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        String param(String name)
        {
            return params.containsKey(name) ? params.get(name) : "";
        }
    }

    static class Reply
    {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body)
        {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object json)
        {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply result(int code, String message, Object data) throws JSONException
        {
            return json(new JSONObject().put("Code", code).put("Message", message).put("Data", data == null ? JSONObject.NULL : data));
        }

        static Reply status(int status)
        {
            return new Reply(status, "text/plain", new byte[0]);
        }
    }
}

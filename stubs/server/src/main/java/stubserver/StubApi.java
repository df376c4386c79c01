// Stand-in for the app's backend server, which cannot be had: the /V4/api/ endpoints (shared/API.md)
// over in-memory state loaded from seed.json. Not the real server; written from the app's calls only.
package stubserver;

import com.google.gson.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Answers each endpoint name with a JSON envelope of success, message and content, working on seed
 * objects that the constructor indexes, adds derived fields to and then keeps changing in place.
 * call is the single entry point. It is synchronized because it parks the caller's query, body,
 * uid, matching user and host in instance fields that api and its helpers read, so one request has
 * to finish before the next one overwrites them. A caller whose token does not map to the given
 * uid is refused unless the name is in OPEN. A Fail carries its message into a false envelope,
 * other runtime errors become a server-error envelope, and env replaces {host} throughout the JSON
 * text with the request's host.
 */
class StubApi {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Set<String> OPEN = Set.of("User/GetToken", "User/GetUserInfoForgetPws", "User/GetVerfCode",
            "User/CheckVerfCode", "User/ChangeForgetPassword", "User/GetAppVersion", "System/GetSplash");
    final JsonObject seed;
    final Map<String, JsonObject> users = new LinkedHashMap<>(), studs = new LinkedHashMap<>(),
            schools = new LinkedHashMap<>(), classes = new LinkedHashMap<>();
    final List<JsonObject> timelines = new ArrayList<>(), notices = new ArrayList<>(), news = new ArrayList<>(),
            foods = new ArrayList<>(), checks = new ArrayList<>(), bills = new ArrayList<>(), atte = new ArrayList<>();
    final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), issued = new HashMap<>(), qiniu;
    final Map<String, Long> seen = new HashMap<>();
    final Random rnd = new SecureRandom();
    long seq = 10000;
    // the current call
    String uid, host;
    JsonObject me, b;
    Map<String, String> q;

    StubApi(JsonObject seed, Map<String, String> qiniuTokens) {
        this.seed = seed;
        this.qiniu = qiniuTokens;
        for (JsonElement e : seed.getAsJsonArray("schools")) {
            JsonObject s = e.getAsJsonObject();
            schools.put(s(s, "school_id"), s);
            for (Map.Entry<String, JsonElement> c : s.getAsJsonObject("classes").entrySet())
                classes.put(c.getKey(), o("class_id", c.getKey(), "class_name", c.getValue().getAsString(), "school_id", s(s, "school_id")));
        }
        for (JsonObject u : list(seed, "users")) {
            if (!u.has("user_avatar_url")) u.addProperty("user_avatar_url", "[LocalHost]/Upload/Avatar/" + s(u, "uid") + ".jpg");
            users.put(s(u, "uid"), u);
        }
        for (JsonObject st : list(seed, "studs")) {
            if (!st.has("stud_avatar_url")) st.addProperty("stud_avatar_url", "[QiniuHost]/seed-avatar-" + s(st, "stud_id") + ".jpg");
            studs.put(s(st, "stud_id"), st);
        }
        JsonObject bulk = seed.getAsJsonObject("timeline_bulk");
        long from = parse(s(bulk, "from"));
        for (int i = 1; i <= bulk.get("count").getAsInt(); i++)
            timelines.add(o("timeline_no", String.valueOf(4000 + i), "author", s(bulk, "author"), "school_id", s(bulk, "school_id"),
                    "classes", bulk.get("classes").deepCopy(), "state", 200, "time", fmt(from + i * 86400000L),
                    "text", String.format(s(bulk, "text"), i), "files", arr("seed-bulk-" + i + ".jpg")));
        timelines.addAll(list(seed, "timelines"));
        timelines.sort(Comparator.comparing(t -> s(t, "time")));
        for (JsonObject t : timelines) {
            t.add("files", files(strs(t.get("files")), t.has("growth") ? t.get("growth").getAsInt() : 0));
            t.addProperty("create_time", s(t, "time"));
            if (t.has("bound")) list(t, "files").get(0).add("binds", t.get("bound")); // first file already in these students' albums
            if (t.get("state").getAsInt() == 200) { t.addProperty("pub", next()); t.addProperty("public_time", s(t, "time")); }
            normalize(t);
        }
        notices.addAll(list(seed, "notices"));
        for (JsonObject n : list(seed, "news")) {
            n.addProperty("pub", s(n, "news_no"));
            n.add("files", files(strs(n.get("files")), 0));
            news.add(n);
        }
        for (JsonObject f : list(seed, "foods")) {
            f.addProperty("pub", s(f, "food_no"));
            f.add("files", files(strs(f.get("files")), 0));
            if (!f.has("food_text")) f.addProperty("food_text", foodText(f));
            normalize(f);
            foods.add(f);
        }
        checks.addAll(list(seed, "checks"));
        for (JsonObject bl : list(seed, "bills")) {
            float amt = 0;
            int n = 1;
            for (JsonObject g : list(bl, "goods")) { g.addProperty("data_seq", n++); amt += g.get("goods_amt").getAsFloat(); }
            if (!bl.has("bill_amt")) bl.addProperty("bill_amt", amt);
            bills.add(bl);
        }
    }

    // comments get their to_uid and path, praises their ticks
    void normalize(JsonObject e) {
        JsonArray cs = arr(e, "comments");
        for (JsonElement x : cs) {
            JsonObject c = x.getAsJsonObject(), to = find(cs, "comment_no", s(c, "to"));
            c.addProperty("to_uid", to == null ? "" : s(to, "uid"));
            c.addProperty("path", (to == null ? "" : s(to, "path") + ",") + s(c, "comment_no"));
        }
        for (JsonElement p : arr(e, "praises")) if (!p.getAsJsonObject().has("ticks")) p.getAsJsonObject().addProperty("ticks", Long.parseLong(next()));
        arr(e, "rejects");
    }

    synchronized String call(String name, Map<String, String> query, String body, String hUid, String hToken, String host) {
        this.q = query;
        this.host = host;
        uid = hUid == null ? "" : hUid;
        me = !uid.isEmpty() && uid.equals(tokens.get(hToken)) ? users.get(uid) : null;
        try {
            b = body == null || body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            if (me == null && !OPEN.contains(name)) return env(false, "登录已失效,请重新登录", null);
            note = "";
            JsonElement r = api(name);
            return env(true, note, r);
        } catch (Fail f) {
            return env(false, f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return env(false, "服务器错误: " + e, null);
        }
    }

    static class Fail extends RuntimeException { Fail(String m) { super(m, null, false, false); } }

    String env(boolean ok, String msg, JsonElement content) {
        JsonObject r = o("success", ok, "message", msg);
        r.add("content", content == null ? JsonNull.INSTANCE : content);
        return GSON.toJson(r).replace("{host}", host);
    }

    JsonElement api(String name) {
        switch (name) {
            // ---------- User ----------
            case "User/GetAppVersion": {
                JsonObject v = seed.getAsJsonObject("versions").getAsJsonObject(q("app_name"));
                if (v == null) throw new Fail("未找到应用版本");
                JsonObject r = v.getAsJsonObject("true".equals(q("is_preview")) ? "preview" : "release").deepCopy();
                r.addProperty("app_url", s(v, "app_url"));
                return r;
            }
            case "User/GetToken": {
                JsonObject u = users.get(q("uid"));
                if (u == null || !s(u, "pswd").equals(q("pswd"))) throw new Fail("账号或密码错误");
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(t, q("uid"));
                return new JsonPrimitive(t);
            }
            case "User/GetUserInfo": return user(me);
            case "User/GetUserInfoForgetPws": {
                JsonObject u = users.get(q("uid"));
                if (u == null) throw new Fail("账号不存在");
                return user(u);
            }
            case "User/GetStuds": return ja(myStuds().map(this::stud));
            case "User/GetQiniuToken": {
                String key = q("files");
                if (key.isEmpty()) throw new Fail("缺少文件名");
                String json = GSON.toJson(o("scope", "nursery:" + key, "deadline", System.currentTimeMillis() / 1000 + 3600));
                // The token has Qiniu's access-key:sign:policy shape, with the put policy URL-safe
                // Base64 encoded as Qiniu does. The middle part, though, is a Base64 MD5 of the
                // policy plus a random number, not Qiniu's HMAC-SHA1 of the encoded policy under a
                // secret key, so Qiniu itself would not accept this token. Instead the token and
                // its file key are recorded in the shared qiniu map.
                String t = "stubak:" + b64(md5(json + rnd.nextLong())) + ":" + b64(json.getBytes(StandardCharsets.UTF_8));
                qiniu.put(t, key);
                return arr(t);
            }
            case "User/GetSchools": return ja(mySchools().stream().map(s -> o("school_id", s, "school_name", schoolName(s))));
            case "User/GetClass":
                return ja(classesOf(q("school_id")).map(c -> row(c, null)));
            case "User/GetClassStud":
                return ja(classesOf(q("school_id")).flatMap(c -> studs.values().stream()
                        .filter(st -> s(st, "last_class_id").equals(s(c, "class_id"))).map(st -> row(c, st))));
            case "User/ChangePassword": {
                if (!s(me, "pswd").equals(b("old_pswd"))) throw new Fail("原密码错误");
                setPswd(me, b("new_pswd"));
                return TRUE;
            }
            case "User/ChangeForgetPassword": {
                checkSign(b("tel"), b("tag"), b("sign"));
                JsonObject u = users.get(b("uid"));
                if (u == null || !s(u, "user_phone").equals(b("tel"))) throw new Fail("账号与绑定的手机号不符");
                useCode(b("tel"), b("tag"), b("code"));
                setPswd(u, b("new_pswd"));
                return TRUE;
            }
            case "User/BindTel": {
                freeTel(b("tel"));
                useCode(b("tel"), "1", b("code"));
                me.addProperty("user_phone", b("tel"));
                return TRUE;
            }
            case "User/ChangeTel": {
                if (!s(me, "user_phone").equals(b("old_tel"))) throw new Fail("原手机号不正确");
                freeTel(b("new_tel"));
                checkCode(b("old_tel"), "0", b("old_code"));
                useCode(b("new_tel"), "1", b("new_code"));
                codes.remove(b("old_tel") + "|0");
                me.addProperty("user_phone", b("new_tel"));
                return TRUE;
            }
            case "User/BindCard": {
                if (b("card_no").length() != 10) throw new Fail("卡号格式不正确");
                me.addProperty("card_no", b("card_no"));
                return TRUE;
            }
            case "User/GetVerfCode": {
                String tel = q("tel"), tag = q("tag");
                checkSign(tel, tag, q("sign"));
                if (tel.isEmpty()) throw new Fail("请输入手机号");
                boolean used = users.values().stream().anyMatch(u -> tel.equals(s(u, "user_phone")));
                if ("0".equals(tag) && !used) throw new Fail("该手机号未注册");
                if (!"0".equals(tag)) freeTel(tel);
                String code = String.format("%06d", rnd.nextInt(1000000));
                codes.put(tel + "|" + tag, code);
                issued.put(tel + "|" + tag, code);
                System.out.println("[SMS] " + tel + " " + tag + " " + code);
                return new JsonPrimitive("");
            }
            case "User/CheckVerfCode":
                checkSign(q("tel"), q("tag"), q("sign"));
                checkCode(q("tel"), q("tag"), q("code"));
                return new JsonPrimitive("");
            case "User/GetPhonebook": {
                JsonArray r = new JsonArray();
                for (String sc : mySchools())
                    for (JsonObject u : users.values())
                        if (u != me && (sc.equals(s(u, "school_id")) && !"系统管理员".equals(type(u))
                                || !parent(me) && parent(u) && studsOf(u).anyMatch(st -> sc.equals(schoolOf(st)))))
                            r.add(o("school_id", sc, "user_name", s(u, "user_name"), "user_type", type(u),
                                    "user_phone", s(u, "user_phone"), "user_avatar_url", s(u, "user_avatar_url")));
                return r;
            }
            case "User/GetBillAuth": return new JsonPrimitive(admin(me) || "园长".equals(type(me)) ? "1" : "0");
            // ---------- Timeline ----------
            case "Timeline/GetTimelines":
                return ja(page(timelines.stream().filter(t -> state(t) == 200 && visible(t)), "pub", q("max_public_no")).map(this::tl));
            case "Timeline/GetTimeline": return tl(timeline(q("timeline_no")));
            case "Timeline/GetTimelineComment": return comments(timeline(q("timeline_no")), "timeline_no");
            case "Timeline/GetTimelinePraise": return praises(timeline(q("timeline_no")));
            case "Timeline/GetTimelineReject": {
                JsonObject t = timeline(q("timeline_no"));
                return ja(list(t, "rejects").stream().filter(r -> r.get("state").getAsInt() == 400)
                        .sorted(Comparator.comparing((JsonObject r) -> s(r, "time")).reversed()).map(r -> who(o("audit_no", s(r, "audit_no"),
                                "timeline_no", s(t, "timeline_no"), "enum_timeline_state", 400, "desc_timeline_state", "审核退回", "remk", s(r, "remk"),
                                "audit_time", s(r, "time")), "audit_user", s(r, "uid"))));
            }
            case "Timeline/GetAuditTimelines":
                return ja(parent(me) ? Stream.empty() : page(timelines.stream()
                        .filter(t -> state(t) == 0 && mySchools().contains(s(t, "school_id"))), "timeline_no", q("max_no")).map(this::tl));
            case "Timeline/GetAuthorTimelines":
                return ja(page(timelines.stream().filter(t -> uid.equals(s(t, "author"))
                        && String.valueOf(state(t)).equals(q("state"))), "timeline_no", q("max_no")).map(this::tl));
            case "Timeline/ChangePraise": return praise(timeline(b("timeline_no")));
            case "Timeline/Add": {
                List<String> files = strs(b.get("files")), cls = strs(b.get("receives")), rs = strs(b.get("receives_stud"));
                if (b("text").isBlank() && files.isEmpty()) throw new Fail("请说点什么...");
                String school = !b("school_id").isEmpty() ? b("school_id") : mySchools().isEmpty() ? "" : mySchools().get(0);
                List<String> st = rs.stream().map(x -> x.split(",")[0]).collect(Collectors.toList());
                if (cls.isEmpty() && st.isEmpty()) cls = classesOf(school).map(c -> s(c, "class_id")).collect(Collectors.toList());
                boolean review = "教师".equals(type(me)) || "保育员".equals(type(me));
                JsonObject t = o("timeline_no", next(), "author", uid, "school_id", school, "classes", GSON.toJsonTree(cls),
                        "studs", GSON.toJsonTree(st), "state", review ? 0 : 200, "time", now(), "create_time", now(),
                        "text", b("text"), "files", files(files, 0));
                if (!review) { t.addProperty("pub", next()); t.addProperty("public_time", now()); }
                normalize(t);
                timelines.add(t);
                return TRUE;
            }
            case "Timeline/AddAudit": {
                if (parent(me)) throw new Fail("没有操作权限");
                boolean ok = "true".equals(b("is_approve"));
                for (String no : strs(b.get("timeline_nos"))) {
                    JsonObject t = timeline(no);
                    t.addProperty("state", ok ? 200 : 400);
                    if (ok) { t.addProperty("pub", next()); t.addProperty("public_time", now()); }
                    arr(t, "rejects").add(o("audit_no", next(), "uid", uid, "state", ok ? 200 : 400, "remk", b("remk"), "time", now()));
                }
                return TRUE;
            }
            case "Timeline/AddComment": return addComment(timeline(b("timeline_no")));
            case "Timeline/DeleteComment": return deleteComment(timeline(b("timeline_no")));
            case "Timeline/DeleteTimeline": {
                JsonObject t = timeline(b("timeline_no"));
                if (!uid.equals(s(t, "author")) && !admin(me)) throw new Fail("没有操作权限");
                timelines.remove(t);
                return TRUE;
            }
            // ---------- Notice ----------
            case "Notice/GetNotices":
                return ja(page(notices.stream().filter(n -> strs(n.get("uids")).contains(uid)), "notice_no", q("max_notice_no")).map(n -> {
                    JsonObject r = n.deepCopy();
                    r.remove("uids");
                    r.addProperty("school_name", schoolName(s(n, "school_id")));
                    if (!r.has("dealer_id")) r.addProperty("dealer_id", "");
                    if (!r.has("scheme_json")) r.addProperty("scheme_json", "");
                    return r;
                }));
            case "Notice/GetNoticesComment": return ja(page(noticeComments(), "comment_ticks", q("max_ticks")));
            case "Notice/GetNoticesComment_Num": return count(noticeComments(), "comment_ticks", "c");
            case "Notice/ChangeNoticesComment_Is_visit": seen.put(uid + "|c", seq); return TRUE;
            case "Notice/GetNoticesPraise": return ja(page(noticePraises(), "praise_ticks", q("max_ticks")));
            case "Notice/GetNoticesPraise_Num": return count(noticePraises(), "praise_ticks", "p");
            case "Notice/ChangeNoticesPraise_Is_visit": seen.put(uid + "|p", seq); return TRUE;
            case "Notice/DeleteNotices": {
                JsonObject n = notices.stream().filter(x -> s(x, "notice_no").equals(b("notice_no")) && strs(x.get("uids")).contains(uid)).findFirst().orElseThrow(() -> new Fail("消息不存在"));
                strsRemove(n.getAsJsonArray("uids"), uid);
                return TRUE;
            }
            // ---------- News ----------
            case "News/GetNews": {
                List<String> sc = schoolsFor(q("stud_id"), q("school_id"));
                return ja(page(news.stream().filter(n -> sc.contains(s(n, "school_id"))), "pub", q("max_public_no")).map(n ->
                        o("news_no", s(n, "news_no"), "news_public_no", s(n, "pub"), "news_title", s(n, "news_title"),
                                "news_text", s(n, "news_text"), "public_time", s(n, "public_time"), "school_name", schoolName(s(n, "school_id")))));
            }
            case "News/Add": {
                newsRole();
                String text = b("text");
                if (text.isBlank()) throw new Fail("请输入内容");
                String title = text.trim().split("\n")[0];
                String no = next();
                news.add(o("news_no", no, "pub", no, "school_id", b("school_id").isEmpty() ? s(me, "school_id") : b("school_id"),
                        "author", uid, "news_title", title.length() > 20 ? title.substring(0, 20) : title, "news_text", text,
                        "public_time", now(), "files", files(strs(b.get("files")), 0)));
                return TRUE;
            }
            case "News/DeleteNews": {
                newsRole();
                JsonObject n = news.stream().filter(x -> s(x, "news_no").equals(b("news_no"))).findFirst().orElseThrow(() -> new Fail("公告不存在"));
                if (!mySchools().contains(s(n, "school_id"))) throw new Fail("没有操作权限");
                news.remove(n);
                return TRUE;
            }
            // ---------- Food ----------
            case "Food/GetFoods": {
                boolean ok = "true".equals(q("is_approve"));
                List<String> sc = schoolsFor(q("stud_id"), q("school_id"));
                return ja(page(foods.stream().filter(f -> f.get("approved").getAsBoolean() == ok && (ok || !parent(me))
                        && sc.contains(s(f, "school_id"))), "pub", q("max_public_no")).map(this::food));
            }
            case "Food/GetFood": return food(food(q("food_no")));
            case "Food/GetFoodComment": return comments(food(q("food_no")), "food_no");
            case "Food/GetFoodPraise": return praises(food(q("food_no")));
            case "Food/ChangePraise": return praise(food(b("food_no")));
            case "Food/AddComment": return addComment(food(b("food_no")));
            case "Food/DeleteComment": return deleteComment(food(b("food_no")));
            case "Food/Add": {
                foodRole();
                if (b("date").isEmpty()) throw new Fail("请选择日期");
                JsonObject f = b("food_no").isEmpty() ? null : food(b("food_no"));
                if (f == null) {
                    f = o("food_no", next(), "school_id", b("school_id").isEmpty() ? s(me, "school_id") : b("school_id"), "author", uid);
                    normalize(f);
                    foods.add(f);
                }
                JsonArray cb = new JsonArray();
                for (JsonObject c : list(b, "cookbook"))
                    if (!strs(c.get("dish_name")).isEmpty()) cb.add(o("code_cookbook", s(c, "code_cookbook"), "dish_name", GSON.toJsonTree(strs(c.get("dish_name")))));
                f.add("cookbook", cb);
                f.addProperty("date", b("date"));
                f.add("files", files(strs(b.get("images")), 0));
                f.addProperty("food_text", foodText(f));
                f.addProperty("approved", !"保育员".equals(type(me)));
                f.addProperty("pub", next());
                f.addProperty("public_time", now());
                return TRUE;
            }
            case "Food/Revoke": {
                foodRole();
                JsonObject f = food(b("food_no"));
                if (!f.get("approved").getAsBoolean()) throw new Fail("该食谱未发布");
                f.addProperty("approved", false);
                return TRUE;
            }
            // ---------- Guard ----------
            case "Guard/GetStudCheck":
                return ja(page(checks.stream().filter(c -> s(c, "stud_id").equals(q("stud_id"))), "check_no", q("max_check_no")).map(c -> {
                    JsonObject r = c.deepCopy();
                    r.addProperty("school_name", schoolName(schoolOf(studs.get(s(c, "stud_id")))));
                    return r;
                }));
            case "Guard/ChangeStudAtte": atte(b("class_id"), b("stud_id")); return TRUE;
            case "Guard/ChangeStudAtteBatch":
                classStuds(b("class_id")).forEach(st -> atte(b("class_id"), s(st, "stud_id")));
                return TRUE;
            case "Guard/GetClassCheckCount": {
                String d = new SimpleDateFormat("yyyyMMdd").format(new Date());
                return new JsonPrimitive(String.valueOf(classStuds(q("class_id")).filter(st -> atteOf(s(st, "stud_id"), d) == null).count()));
            }
            case "Guard/GetClassSTS": // one row per student of the class or school: that day's attendance mark (models unknown)
            case "Guard/GetSchoolSTS": {
                String d = digits(q("check_date"));
                return ja(studs.values().stream().filter(st -> s(st, "last_class_id").equals(q("class_id")) || schoolOf(st).equals(q("school_id"))).map(st -> {
                    JsonObject a = atteOf(s(st, "stud_id"), d);
                    return o("class_id", s(st, "last_class_id"), "stud_id", s(st, "stud_id"), "stud_name", s(st, "stud_name"),
                            "check_date", d, "code_stud_atte", s(a, "code_stud_atte"), "remk", s(a, "remk"));
                }));
            }
            // ---------- Bill ----------
            case "Bill/GetBills": {
                boolean paid = "true".equals(q("is_pay"));
                Set<String> mine = q("stud_id").isEmpty() ? myStuds().map(st -> s(st, "stud_id")).collect(Collectors.toSet()) : Set.of(q("stud_id"));
                return ja(page(bills.stream().filter(x -> mine.contains(s(x, "stud_id")) && paid(x) == paid), "bill_no", q("max_bill_no")).map(this::bill));
            }
            case "Bill/GetBill": return bill(bill(q("bill_no")));
            case "Bill/GetClassSTS": // the bills of a class or school in a month (their models are unknown)
            case "Bill/GetSchoolSTS":
                return ja(bills.stream().map(this::bill).filter(x -> (s(x, "class_id").equals(q("class_id")) || s(x, "school_id").equals(q("school_id")))
                        && (q("bill_month").isEmpty() || q("bill_month").equals(s(x, "bill_month")))));
            case "Pay/CreateBill": {
                JsonObject x = bill(b("outTradeNo"));
                if (paid(x)) throw new Fail("账单已支付");
                if (!x.get("is_alipay").getAsBoolean()) throw new Fail("该账单不支持支付宝支付");
                return new JsonPrimitive(URLEncoder.encode(host + "/pay/alipay/" + s(x, "bill_no"), StandardCharsets.UTF_8));
            }
            // ---------- Album ----------
            case "Album/GetFolders": {
                List<String> sc = schoolsFor(q("stud_id"), q("school_id"));
                return ja(classes.values().stream().filter(c -> sc.contains(s(c, "school_id"))).map(c -> {
                    List<JsonObject> fs = albumFiles(s(c, "class_id"));
                    return o("class_id", s(c, "class_id"), "class_name", s(c, "class_name"), "file_count", fs.size(),
                            "folder_cover_url", fs.isEmpty() ? "" : s(fs.get(0), "file_url"));
                }));
            }
            case "Album/GetFolderFiles": return ja(albumFiles(q("class_id")).stream().map(f -> album(f, q("stud_id"))));
            case "Album/GetBindFiles":
                return ja(allFiles().filter(f -> strs(f.get("binds")).contains(q("stud_id"))).map(f -> album(f, q("stud_id"))));
            case "Album/BindStud": {
                String st = b("stud_id");
                if (!studs.containsKey(st)) throw new Fail("学生不存在");
                List<String> bind = strs(b.get("bind_files")), unbind = strs(b.get("unbind_files"));
                allFiles().forEach(f -> {
                    JsonArray bs = arr(f, "binds");
                    if (bind.contains(s(f, "file_no")) && !strs(bs).contains(st)) bs.add(st);
                    if (unbind.contains(s(f, "file_no"))) strsRemove(bs, st);
                });
                return TRUE;
            }
            // ---------- System, Stud, Monitor ----------
            case "System/GetCookbook": return seed.get("cookbook_codes").deepCopy();
            case "System/GetAppSet": {
                JsonElement v = seed.getAsJsonObject("app_set").get(q("school_id") + "|" + q("set_type"));
                return new JsonPrimitive(v == null ? "0" : v.getAsString());
            }
            case "System/GetSplash": {
                JsonObject sp = seed.getAsJsonObject("splash").getAsJsonObject(q("type"));
                if (sp == null) throw new Fail("未找到启动页");
                return sp.deepCopy();
            }
            case "Stud/PostAvatar": {
                JsonObject st = studs.get(b("stud_id"));
                if (st == null || b("avatar_url").isEmpty()) throw new Fail("学生不存在");
                st.addProperty("stud_avatar_url", "[QiniuHost]/" + b("avatar_url"));
                return TRUE;
            }
            case "Monitor/GetMonitors": {
                List<String> sc = schoolsFor(q("stud_id"), q("school_id"));
                JsonArray r = ja(list(seed, "monitors").stream().filter(m -> sc.contains(s(m, "school_id"))).map(JsonObject::deepCopy));
                if (r.isEmpty()) throw new Fail("该园所暂未开通宝贝课堂");
                note = s(seed, "monitor_notes");
                return r;
            }
            default: throw new Fail("接口不存在: " + name);
        }
    }

    String note; // a success message for the current call (Monitor/GetMonitors' usage notes)

    // ---------- helpers: people and places ----------
    static String type(JsonObject u) { return s(u, "user_type"); }
    static boolean parent(JsonObject u) { return "家长".equals(type(u)); }
    static boolean admin(JsonObject u) { return "管理员".equals(type(u)) || "系统管理员".equals(type(u)); }
    JsonObject user(String id) { return users.getOrDefault(id, new JsonObject()); }
    String schoolOf(JsonObject st) { return s(classes.get(s(st, "last_class_id")), "school_id"); }
    String schoolName(String id) { return s(schools.get(id), "school_name"); }
    Stream<JsonObject> studsOf(JsonObject u) {
        if (parent(u)) return studs.values().stream().filter(st -> st.getAsJsonObject("parents").has(s(u, "uid")));
        if ("系统管理员".equals(type(u))) return studs.values().stream();
        if (u.has("class_id")) return classStuds(s(u, "class_id"));
        return studs.values().stream().filter(st -> s(u, "school_id").equals(schoolOf(st)));
    }
    Stream<JsonObject> myStuds() { return studsOf(me); }
    Stream<JsonObject> classStuds(String cls) { return studs.values().stream().filter(st -> cls.equals(s(st, "last_class_id"))); }
    List<String> mySchools() {
        if ("系统管理员".equals(type(me))) return new ArrayList<>(schools.keySet());
        if (!parent(me)) return List.of(s(me, "school_id"));
        return myStuds().map(this::schoolOf).distinct().collect(Collectors.toList());
    }
    List<String> schoolsFor(String stud, String school) {
        if (!stud.isEmpty()) return List.of(schoolOf(studs.getOrDefault(stud, new JsonObject())));
        return school.isEmpty() ? mySchools() : List.of(school);
    }
    Stream<JsonObject> classesOf(String school) {
        List<String> sc = school.isEmpty() ? mySchools() : List.of(school);
        return classes.values().stream().filter(c -> sc.contains(s(c, "school_id")));
    }
    JsonObject user(JsonObject u) {
        String p = s(u, "user_phone");
        return o("user_id", s(u, "uid"), "user_type", type(u), "user_name", s(u, "user_name"), "user_phone", p,
                "user_HiddenPhone", p.length() >= 7 ? p.substring(0, 3) + "****" + p.substring(p.length() - 4) : p,
                "user_avatar_url", s(u, "user_avatar_url"), "card_no", s(u, "card_no"), "school_id", s(u, "school_id"));
    }
    JsonObject stud(JsonObject st) {
        JsonObject c = classes.get(s(st, "last_class_id")), ps = st.getAsJsonObject("parents");
        return o("main_user_id", ps.keySet().stream().findFirst().orElse(""), "stud_id", s(st, "stud_id"), "stud_name", s(st, "stud_name"),
                "card_no", s(st, "card_no"), "stud_avatar_url", s(st, "stud_avatar_url"), "last_school_id", s(c, "school_id"),
                "last_school_name", schoolName(s(c, "school_id")), "last_class_id", s(c, "class_id"), "last_class_name", s(c, "class_name"),
                "relation_label", ps.has(uid) ? ps.get(uid).getAsString() : "", "pic_lock", s(st, "pic_lock").isEmpty() ? "0" : s(st, "pic_lock"));
    }
    JsonObject row(JsonObject c, JsonObject st) {
        return o("school_id", s(c, "school_id"), "school_name", schoolName(s(c, "school_id")), "class_id", s(c, "class_id"),
                "class_name", s(c, "class_name"), "stud_id", s(st, "stud_id"), "stud_name", s(st, "stud_name"));
    }
    void setPswd(JsonObject u, String p) {
        if (p.length() < 6) throw new Fail("密码长度不能少于6位");
        u.addProperty("pswd", p);
        tokens.values().removeIf(s(u, "uid")::equals);
    }
    void freeTel(String tel) {
        if (users.values().stream().anyMatch(u -> u != me && tel.equals(s(u, "user_phone")))) throw new Fail("该手机号已被绑定");
    }
    void checkSign(String tel, String tag, String sign) {
        if (sign.length() != 46 || !hex(md5(tel + "&" + tag + sign.substring(32))).equalsIgnoreCase(sign.substring(0, 32)))
            throw new Fail("签名错误");
    }
    void checkCode(String tel, String tag, String code) {
        if (code.isEmpty() || !code.equals(codes.get(tel + "|" + tag))) throw new Fail("验证码错误");
    }
    void useCode(String tel, String tag, String code) { checkCode(tel, tag, code); codes.remove(tel + "|" + tag); }
    void newsRole() { if (parent(me) || "教师".equals(type(me)) || "保育员".equals(type(me))) throw new Fail("没有操作权限"); }
    void foodRole() { if (parent(me) || "教师".equals(type(me))) throw new Fail("没有操作权限"); }

    // ---------- helpers: timeline, food, comments, praises ----------
    static int state(JsonObject t) { return t.get("state").getAsInt(); }
    static String desc(int st) { return st == 200 ? "审核通过" : st == 400 ? "审核退回" : "等待审核"; }
    boolean visible(JsonObject t) {
        Predicate<JsonObject> forStud = st -> strs(t.get("classes")).contains(s(st, "last_class_id")) || strs(t.get("studs")).contains(s(st, "stud_id"));
        if (!q("stud_id").isEmpty()) return studs.containsKey(q("stud_id")) && forStud.test(studs.get(q("stud_id")));
        if (parent(me)) return myStuds().anyMatch(forStud);
        return mySchools().contains(s(t, "school_id"));
    }
    JsonObject timeline(String no) {
        return timelines.stream().filter(t -> s(t, "timeline_no").equals(no)).findFirst().orElseThrow(() -> new Fail("内容不存在或已删除"));
    }
    JsonObject food(String no) {
        return foods.stream().filter(t -> s(t, "food_no").equals(no)).findFirst().orElseThrow(() -> new Fail("食谱不存在或已删除"));
    }
    JsonObject bill(String no) {
        return bills.stream().filter(t -> s(t, "bill_no").equals(no)).findFirst().orElseThrow(() -> new Fail("账单不存在"));
    }
    JsonObject tl(JsonObject t) {
        JsonObject a = user(s(t, "author"));
        JsonArray ps = arr(t, "praises");
        return who(o("timeline_no", s(t, "timeline_no"), "timeline_public_no", s(t, "pub"), "code_timeline", "class", "enable_comment", true,
                "author_user_nick", s(a, "user_name"), "author_user_type", type(a), "timeline_text", s(t, "text"),
                "create_time", s(t, "create_time"), "public_time", t.has("public_time") ? s(t, "public_time") : null,
                "enum_timeline_state", state(t), "desc_timeline_state", desc(state(t)), "comment_count", arr(t, "comments").size(),
                "praise_count", ps.size(), "mypraise_count", findUid(ps) == null ? 0 : 1, "files", ja(list(t, "files").stream().map(f ->
                        o("file_no", s(f, "file_no"), "file_url", s(f, "file_url"), "file_mime", s(f, "file_mime"), "growth_count", f.get("growth_count"))))),
                "author_user", s(t, "author"));
    }
    JsonObject food(JsonObject f) {
        JsonArray cb = new JsonArray();
        for (JsonObject c : list(f, "cookbook"))
            for (String d : strs(c.get("dish_name")))
                cb.add(o("code_cookbook", s(c, "code_cookbook"), "desc_cookbook", cookbook(s(c, "code_cookbook")), "dish_name", d));
        JsonArray fs = new JsonArray();
        for (JsonObject x : list(f, "files")) fs.add(o("file_no", s(x, "file_no"), "file_url", s(x, "file_url"), "file_mime", s(x, "file_mime")));
        return o("food_no", s(f, "food_no"), "food_public_no", s(f, "pub"), "food_text", s(f, "food_text"), "public_time", s(f, "public_time"),
                "food_date", s(f, "date") + " 00:00:00", "enable_comment", true, "comment_count", arr(f, "comments").size(),
                "praise_count", arr(f, "praises").size(), "mypraise_count", findUid(arr(f, "praises")) == null ? 0 : 1,
                "is_approve", f.get("approved").getAsBoolean(), "files", fs, "cookbook", cb);
    }
    String cookbook(String code) {
        return list(seed, "cookbook_codes").stream().filter(c -> s(c, "code").equalsIgnoreCase(code)).map(c -> s(c, "desc")).findFirst().orElse("");
    }
    String foodText(JsonObject f) {
        return list(f, "cookbook").stream().map(c -> cookbook(s(c, "code_cookbook")) + ":" + String.join("、", strs(c.get("dish_name"))))
                .collect(Collectors.joining("; "));
    }
    JsonArray comments(JsonObject e, String idKey) {
        return ja(list(e, "comments").stream().map(c -> who(who(o("comment_no", s(c, "comment_no"), "comment_no_path", s(c, "path"), idKey, s(e, idKey),
                "comment_time", s(c, "time"), "comment_text", s(c, "text")), "reply_user", s(c, "uid")), "to_user", s(c, "to_uid"))));
    }
    JsonArray praises(JsonObject e) {
        List<JsonObject> ps = new ArrayList<>(list(e, "praises"));
        Collections.reverse(ps);
        return ja(ps.stream().map(p -> who(new JsonObject(), "praise_user", s(p, "uid"))));
    }
    JsonElement praise(JsonObject e) {
        JsonArray ps = arr(e, "praises");
        JsonObject mine = findUid(ps);
        if ("true".equals(b("is_praise")) && mine == null) ps.add(o("uid", uid, "time", now(), "ticks", Long.parseLong(next())));
        if (!"true".equals(b("is_praise")) && mine != null) ps.remove(mine);
        return TRUE;
    }
    JsonElement addComment(JsonObject e) {
        if (b("comment_text").isBlank()) throw new Fail("请说点什么...");
        JsonArray cs = arr(e, "comments");
        if (!b("to_comment_no").isEmpty() && find(cs, "comment_no", b("to_comment_no")) == null) throw new Fail("评论不存在或已删除");
        cs.add(o("comment_no", next(), "uid", uid, "to", b("to_comment_no"), "text", b("comment_text"), "time", now()));
        normalize(e);
        return TRUE;
    }
    JsonElement deleteComment(JsonObject e) {
        JsonObject c = find(arr(e, "comments"), "comment_no", b("comment_no"));
        if (c == null) throw new Fail("评论不存在或已删除");
        if (!uid.equals(s(c, "uid"))) throw new Fail("只能删除自己的评论");
        arr(e, "comments").remove(c);
        return TRUE;
    }
    /** Adds <p>_id, <p>_name and <p>_avatar_url of user id to r. */
    JsonObject who(JsonObject r, String p, String id) {
        r.addProperty(p + "_id", id);
        r.addProperty(p + "_name", s(user(id), "user_name"));
        r.addProperty(p + "_avatar_url", s(user(id), "user_avatar_url"));
        return r;
    }
    JsonObject findUid(JsonArray ps) { return find(ps, "uid", uid); }
    String cover(JsonObject t) { JsonArray f = t.getAsJsonArray("files"); return f.isEmpty() ? "" : s(f.get(0).getAsJsonObject(), "file_url"); }
    Stream<JsonObject> noticeComments() {
        return timelines.stream().flatMap(t -> list(t, "comments").stream()
                .filter(c -> !uid.equals(s(c, "uid")) && (uid.equals(s(t, "author")) || uid.equals(s(c, "to_uid")))).map(c -> {
                    JsonObject to = find(arr(t, "comments"), "comment_no", s(c, "to"));
                    return who(o("comment_no", s(c, "comment_no"), "mstr_no", s(t, "timeline_no"), "mstr_text", s(t, "text"), "mstr_cover", cover(t),
                            "comment_time", s(c, "time"), "comment_text", s(c, "text"), "to_comment_text", uid.equals(s(to, "uid")) ? s(to, "text") : "",
                            "comment_ticks", Long.parseLong(s(c, "comment_no"))), "reply_user", s(c, "uid"));
                }));
    }
    Stream<JsonObject> noticePraises() {
        return timelines.stream().filter(t -> uid.equals(s(t, "author"))).flatMap(t -> list(t, "praises").stream()
                .filter(p -> !uid.equals(s(p, "uid"))).map(p -> who(o("mstr_no", s(t, "timeline_no"), "mstr_text", s(t, "text"), "mstr_cover", cover(t),
                        "praise_time", s(p, "time"), "praise_ticks", p.get("ticks").getAsLong()), "praise_user", s(p, "uid"))));
    }
    JsonPrimitive count(Stream<JsonObject> items, String ticks, String kind) {
        long mark = seen.getOrDefault(uid + "|" + kind, 0L);
        return new JsonPrimitive(String.valueOf(items.filter(x -> x.get(ticks).getAsLong() > mark).count()));
    }

    // ---------- helpers: bills, attendance, album ----------
    boolean paid(JsonObject x) { int st = x.get("enum_bill_status").getAsInt(); return st == 2 || st == 3; }
    JsonObject bill(JsonObject x) {
        JsonObject r = x.deepCopy(), st = studs.getOrDefault(s(x, "stud_id"), new JsonObject()), c = classes.get(s(st, "last_class_id"));
        int status = x.get("enum_bill_status").getAsInt();
        r.addProperty("school_id", s(c, "school_id"));
        r.addProperty("school_name", schoolName(s(c, "school_id")));
        r.addProperty("stud_name", s(st, "stud_name"));
        r.addProperty("class_id", s(c, "class_id"));
        r.addProperty("class_name", s(c, "class_name"));
        r.addProperty("desc_bill_status", status == 3 ? "已付款" : status == 2 ? "已付款待确认" : "未付款");
        if (!r.has("pre_pay_type")) r.addProperty("pre_pay_type", "");
        return r;
    }
    void atte(String cls, String stud) {
        String d = digits(b("check_date"));
        atte.removeIf(a -> s(a, "stud_id").equals(stud) && s(a, "check_date").equals(d));
        atte.add(o("class_id", cls, "stud_id", stud, "check_date", d, "code_stud_atte", b("code_stud_atte"), "remk", b("remk")));
    }
    JsonObject atteOf(String stud, String d) {
        return atte.stream().filter(a -> s(a, "stud_id").equals(stud) && s(a, "check_date").equals(d)).findFirst().orElse(null);
    }
    Stream<JsonObject> allFiles() { return albumFiles(null).stream(); }
    /** The files of the approved timeline entries of a class (null: of all), newest first. */
    List<JsonObject> albumFiles(String cls) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject t : timelines)
            if (state(t) == 200 && (cls == null || strs(t.get("classes")).contains(cls)))
                for (JsonObject f : list(t, "files")) { f.addProperty("timeline_no", s(t, "timeline_no")); f.addProperty("public_time", s(t, "public_time")); r.add(f); }
        r.sort(Comparator.comparing((JsonObject f) -> s(f, "public_time")).reversed());
        return r;
    }
    JsonObject album(JsonObject f, String stud) {
        List<String> bs = strs(f.get("binds"));
        return o("timeline_no", s(f, "timeline_no"), "public_time", s(f, "public_time"), "file_no", s(f, "file_no"), "file_mime", s(f, "file_mime"),
                "file_url", s(f, "file_url"), "mybind_count", bs.contains(stud) ? 1 : 0, "bind_count", bs.size());
    }
    JsonArray files(List<String> keys, int growth) {
        JsonArray r = new JsonArray();
        for (String k : keys)
            r.add(o("file_no", next(), "file_url", "[QiniuHost]/" + k, "file_mime",
                    k.toLowerCase().matches(".*\\.(mp4|mov|3gp|avi|mkv|webm|m4v)") ? "video" : "image", "growth_count", r.size() < growth ? 1 : 0));
        return r;
    }

    // ---------- helpers: JSON, paging, text ----------
    static final JsonPrimitive TRUE = new JsonPrimitive(true);
    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) r.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) r.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) r.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) r.addProperty((String) kv[i], v.toString());
        }
        return r;
    }
    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
    static JsonArray arr(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonArray)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }
    static JsonArray arr(String... items) { JsonArray r = new JsonArray(); for (String i : items) r.add(i); return r; }
    static JsonArray ja(Stream<JsonObject> items) { JsonArray r = new JsonArray(); items.forEach(r::add); return r; }
    static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> r = new ArrayList<>();
        if (o.get(k) instanceof JsonArray) for (JsonElement e : o.getAsJsonArray(k)) r.add(e.getAsJsonObject());
        return r;
    }
    static List<String> strs(JsonElement e) {
        List<String> r = new ArrayList<>();
        if (e instanceof JsonArray) for (JsonElement x : e.getAsJsonArray()) r.add(x.getAsString());
        return r;
    }
    static void strsRemove(JsonArray a, String v) { a.remove(new JsonPrimitive(v)); }
    static JsonObject find(JsonArray a, String k, String v) {
        if (v == null || v.isEmpty()) return null;
        for (JsonElement e : a) if (v.equals(s(e.getAsJsonObject(), k))) return e.getAsJsonObject();
        return null;
    }
    /** Newest first: up to top items whose key is below the cursor ("" or "0" = from the newest). */
    Stream<JsonObject> page(Stream<JsonObject> items, String key, String cursor) {
        long c = digits(cursor).isEmpty() || "0".equals(cursor) ? Long.MAX_VALUE : Long.parseLong(digits(cursor));
        int top = digits(q("top")).isEmpty() ? 20 : Integer.parseInt(digits(q("top")));
        return items.filter(x -> num(s(x, key)) < c).sorted(Comparator.comparingLong((JsonObject x) -> num(s(x, key))).reversed()).limit(top);
    }
    static long num(String v) { String d = digits(v); return d.isEmpty() ? 0 : Long.parseLong(d); }
    static String digits(String v) { return v == null ? "" : v.replaceAll("\\D", ""); }
    String q(String k) { return q.getOrDefault(k, ""); }
    String b(String k) { return s(b, k); }
    String next() { return String.valueOf(++seq); }
    static String now() { return fmt(System.currentTimeMillis()); }
    static String fmt(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }
    static long parse(String d) {
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(d).getTime(); } catch (Exception e) { throw new IllegalArgumentException(d); }
    }
    static byte[] md5(String v) { return md5(v.getBytes(StandardCharsets.UTF_8)); }
    static byte[] md5(byte[] v) {
        try { return MessageDigest.getInstance("MD5").digest(v); } catch (Exception e) { throw new IllegalStateException(e); }
    }
    static String hex(byte[] d) { StringBuilder r = new StringBuilder(); for (byte x : d) r.append(String.format("%02x", x)); return r.toString(); }
    static String b64(byte[] d) { return Base64.getUrlEncoder().encodeToString(d); }
}

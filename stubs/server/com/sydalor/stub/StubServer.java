/*
 * Stand-in for the app's backend server, which can't be had. A small HTTP server on the loopback
 * interface (a free port) that tests and the launcher run in-process. It loads its data (categories,
 * regions, accounts, subjects, chapters, questions, papers, question types, products, version) from
 * the classpath resource /stub-data.json, a fresh copy per start, and does the work of the app's
 * wire protocol on that state in memory: accounts and passwords, done counts, paper making, grading,
 * scores, knowledge figures, error rates, wrong-question book, favourites, history, statistics,
 * feedback and corrections, orders and purchases. Requests are form-encoded POSTs; every answer is
 * {"c":..,"m":..,"data":..}.
 */
package com.sydalor.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

	/* ---------- data (field names are those of stub-data.json) ---------- */
	static class Data {
		Version version;
		List<Category> categories;
		List<Customer> customers;
		List<QType> questionTypes;
		List<Product> products;
		List<Subject> subjects;
		List<Question> questions;
		List<Paper> papers;
	}
	static class Version { int versionCode; String versionName, note; }
	static class Category { String id, categoryName; boolean needCity; List<Map<String, String>> cities = new ArrayList<>(); }
	static class Customer {
		String customerId, userName, passWord, categoryId, cityId = "";
		Set<String> wrong = new LinkedHashSet<>(), marks = new LinkedHashSet<>();
	}
	static class QType { String id, name, label; }
	static class Product { String id, name, serviceDay, payMoney, originalMoney, eduServiceType, mark; }
	static class Subject { String subjectId, subjectName, categoryId, productId = ""; List<Chapter> chapters = new ArrayList<>(); }
	static class Chapter { String id, chapterName; List<Chapter> subChapters = new ArrayList<>(); }
	static class Question {
		String id, subjectId, chapterId, examQuestionType, materialType = "", material = "", knowledge,
				examQuestionTitle, answer, analysis;
		int difficulty;
		Map<String, String> options = new LinkedHashMap<>();
	}
	static class Paper { String id, subjectId, kind, paperTitle; int paperScore = 100, passScore = 60; List<String> questions; }
	/** One submitted exam: question ids in page order, the answers and their grading. */
	static class Result {
		String id, customerId, subjectId, questionsType, paperId, paperTitle, realTime;
		long endDate;
		int paperScore, passScore, score, right;
		List<String> ids = new ArrayList<>();
		Map<String, String> answers = new HashMap<>(), results = new HashMap<>();
	}
	static class Order { String id, customerId, productId; }

	/** A refusal: answered as {"c":c,"m":message}. */
	static class Fail extends RuntimeException {
		final int c;
		Fail(int c, String m) { super(m); this.c = c; }
	}

	/** Form fields; a missing field reads as "". */
	static class Form extends HashMap<String, String> {
		@Override
		public String get(Object k) { String v = super.get(k); return v == null ? "" : v; }
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern TRADE_NO = Pattern.compile("out_trade_no=\"([^\"]*)\"");

	private final Data d;
	private final HttpServer server;
	private final List<Result> results = new ArrayList<>();
	private final List<Order> orders = new ArrayList<>();
	private final List<Map<String, String>> feedbacks = new ArrayList<>();
	private final List<Map<String, String>> corrections = new ArrayList<>();
	private final List<Map<String, String>> purchases = new ArrayList<>();
	private int seq = 100;

	/** Loads a fresh copy of /stub-data.json, starts on a free loopback port and sets "sydalor.server". */
	public static StubServer start() {
		try {
			StubServer s = new StubServer();
			System.setProperty("sydalor.server", s.url());
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private StubServer() throws IOException {
		try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("/stub-data.json"), UTF_8)) {
			d = GSON.fromJson(r, Data.class);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/* ---------- hooks for tests ---------- */

	/** Kept feedbacks, each {customerId, content}. */
	public synchronized List<Map<String, String>> feedbacks() { return new ArrayList<>(feedbacks); }

	/** Kept correction reports, each {customerId, examQuestionId, content}. */
	public synchronized List<Map<String, String>> corrections() { return new ArrayList<>(corrections); }

	/** Recorded purchases, each {customerId, productId, orderId}. */
	public synchronized List<Map<String, String>> purchases() { return new ArrayList<>(purchases); }

	/** Question ids in the customer's wrong-question book. */
	public synchronized List<String> wrongBook(String customerId) { return new ArrayList<>(customer(customerId).wrong); }

	/** Question ids the customer marked as favourites. */
	public synchronized List<String> favourites(String customerId) { return new ArrayList<>(customer(customerId).marks); }

	/** The account of that user name: {customerId, passWord, categoryId, cityId}, or null. */
	public synchronized Map<String, String> account(String userName) {
		for (Customer c : d.customers) {
			if (c.userName.equals(userName)) {
				return Map.of("customerId", c.customerId, "passWord", c.passWord, "categoryId", c.categoryId, "cityId", c.cityId);
			}
		}
		return null;
	}

	public synchronized void setVersion(int versionCode, String versionName, String note) {
		d.version.versionCode = versionCode;
		d.version.versionName = versionName;
		d.version.note = note;
	}

	public synchronized void setNeedCity(String categoryId, boolean needCity) {
		category(categoryId).needCity = needCity;
	}

	/* ---------- HTTP ---------- */

	private void handle(HttpExchange ex) throws IOException {
		Form p = new Form();
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		}
		Map<String, Object> reply;
		synchronized (this) {
			try {
				reply = dispatch(ex.getRequestURI().getPath().substring(1), p);
			} catch (Fail f) {
				reply = m("c", f.c, "m", f.getMessage());
			} catch (RuntimeException e) {
				reply = m("c", 203, "m", "参数错误");
			}
		}
		int status = 200;
		if (reply == null) {
			status = 404;
			reply = m("c", 404, "m", "接口不存在");
		}
		byte[] b = GSON.toJson(reply).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private Map<String, Object> dispatch(String path, Form p) {
		switch (path) {
		/* ----- accounts and regions ----- */
		case "customer/login.do": {
			Category cat = category(p.get("categoryId"));
			if (p.get("userName").isEmpty() || p.get("passWord").isEmpty() || cat == null) throw new Fail(203, "参数错误");
			Customer c = byName(p.get("userName"), cat.id);
			if (c == null) throw new Fail(201, "用户不存在");
			if (!c.passWord.equals(p.get("passWord"))) throw new Fail(202, "密码错误");
			return ok(m("customerId", c.customerId, "categoryName", cat.categoryName));
		}
		case "customer/register.do": {
			Category cat = category(p.get("categoryId"));
			if (p.get("userName").isEmpty() || p.get("passWord").isEmpty() || cat == null) throw new Fail(203, "参数错误");
			if (byName(p.get("userName"), cat.id) != null) throw new Fail(201, "用户已存在");
			Customer c = new Customer();
			c.customerId = String.valueOf(d.customers.stream().mapToInt(x -> Integer.parseInt(x.customerId)).max().orElse(0) + 1);
			c.userName = p.get("userName");
			c.passWord = p.get("passWord");
			c.categoryId = cat.id;
			d.customers.add(c);
			return ok(m("customerId", c.customerId));
		}
		case "customer/findPwd.do": {
			Category cat = category(p.get("categoryId"));
			if (p.get("userName").isEmpty() || p.get("passWord").isEmpty() || cat == null) throw new Fail(203, "参数错误");
			Customer c = byName(p.get("userName"), cat.id);
			if (c == null) throw new Fail(201, "用户不存在");
			c.passWord = p.get("passWord");
			return ok(null);
		}
		case "customer/changePwd.do": {
			Customer c = cust(p);
			if (!c.passWord.equals(p.get("oldPassWord"))) throw new Fail(202, "原密码错误");
			if (p.get("passWord").isEmpty()) throw new Fail(203, "参数错误");
			c.passWord = p.get("passWord");
			return ok(null);
		}
		case "common/getCitys.do": {
			Category cat = category(p.get("categoryId"));
			if (cat == null) throw new Fail(203, "参数错误");
			return ok(cat.cities);
		}
		case "customer/setCity.do": {
			cust(p).cityId = p.get("cityId");
			return ok(null);
		}
		case "common/getUserAllSubjects.do": {
			Category cat = category(p.get("categoryId"));
			if (cat == null) throw new Fail(203, "参数错误");
			Customer c = customer(p.get("customerId"));
			if (c != null && cat.needCity && c.cityId.isEmpty()) throw new Fail(205, "请选择地区");
			List<Object> list = new ArrayList<>();
			for (Subject s : d.subjects) {
				if (s.categoryId.equals(cat.id)) list.add(m("subjectId", s.subjectId, "subjectName", s.subjectName));
			}
			return ok(list);
		}
		/* ----- subject tabs ----- */
		case "common/GetSubjectUnderChapterInfo.do": {
			Customer c = cust(p);
			Subject s = subject(p.get("subjectId"));
			Set<String> done = answered(c);
			List<Object> list = new ArrayList<>();
			for (Chapter top : s.chapters) {
				List<Object> subs = new ArrayList<>();
				for (Chapter sub : top.subChapters) subs.add(chapterRow(sub, top.id, "No", "Yes", new ArrayList<>(), done));
				list.add(chapterRow(top, "0", "Yes", top.subChapters.isEmpty() ? "Yes" : "No", subs, done));
			}
			return tab(c, s, list);
		}
		case "exam/getSubjectRealExamInfo.do":
		case "exam/getSubjectPayExamInfo.do": {
			Customer c = cust(p);
			Subject s = subject(p.get("subjectId"));
			boolean real = path.contains("Real");
			List<Object> list = new ArrayList<>();
			for (Paper pa : d.papers) {
				if (!pa.subjectId.equals(s.subjectId) || !pa.kind.equals(real ? "real" : "pay")) continue;
				if (real) {
					list.add(m("id", Integer.valueOf(pa.id), "paperTitle", pa.paperTitle));
				} else {
					boolean did = results.stream().anyMatch(r -> r.customerId.equals(c.customerId)
							&& r.questionsType.equals("4") && pa.id.equals(r.paperId));
					list.add(m("id", pa.id, "paperTitle", pa.paperTitle, "flag", did ? "1" : "0"));
				}
			}
			return tab(c, s, list);
		}
		case "exam/ExamQuestionType.do": {
			Set<String> has = new HashSet<>();
			for (Question q : d.questions) {
				if (q.subjectId.equals(p.get("subjectId"))) has.add(typeId(q));
			}
			List<Object> list = new ArrayList<>();
			list.add(m("all", "全部"));
			for (QType t : d.questionTypes) {
				if (has.contains(t.id)) list.add(m(t.id, t.label));
			}
			return ok(list);
		}
		/* ----- exams ----- */
		case "exam/getExamQuestions.do": {
			List<Object> list = new ArrayList<>();
			Customer c = cust(p);
			// an unbought subject's questions are not given out, whichever tab asks
			if (locked(c, subject(p.get("subjectId")))) return ok(list);
			for (Question q : examQuestions(c, p)) {
				list.add(m("id", q.id, "options", options(q, "imgUrl"), "materialType", q.materialType,
						"examQuestionType", q.examQuestionType, "examQuestionTitle", q.examQuestionTitle,
						"material", q.material, "imgUrl", ""));
			}
			return ok(list);
		}
		case "exam/submitExam.do": {
			Customer c = cust(p);
			Result r = new Result();
			r.id = String.valueOf(++seq);
			r.customerId = c.customerId;
			r.subjectId = p.get("subjectId");
			r.questionsType = p.get("questionsType");
			r.paperId = p.get("paperId");
			r.realTime = p.get("realTime").isEmpty() ? "0" : p.get("realTime");
			JsonObject answers = JsonParser.parseString(p.get("answers")).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : answers.entrySet()) {
				Question q = question(e.getKey());
				if (q == null) continue;
				String a = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
				String res = a.isEmpty() ? "Unfinished" : a.equals(q.answer) ? "Right" : "Error";
				r.ids.add(q.id);
				r.answers.put(q.id, a);
				r.results.put(q.id, res);
				if (res.equals("Right")) r.right++;
				if (res.equals("Error")) c.wrong.add(q.id);
			}
			r.paperScore = 100;
			r.passScore = 60;
			if (r.questionsType.equals("2") || r.questionsType.equals("4")) {
				Paper pa = paper(p.get("paperId"));
				r.paperScore = pa.paperScore;
				r.passScore = pa.passScore;
				r.paperTitle = pa.paperTitle;
			} else if (r.questionsType.equals("1")) {
				r.paperTitle = chapter(p.get("leafId").isEmpty() ? p.get("chapterId") : p.get("leafId")).chapterName;
			} else {
				r.paperTitle = "智能组卷";
			}
			r.score = r.ids.isEmpty() ? 0 : Math.round((float) r.paperScore * r.right / r.ids.size());
			r.endDate = System.currentTimeMillis();
			results.add(r);
			return ok(m("resultId", r.id));
		}
		case "exam/getExamResultData.do": {
			Result r = result(p.get("resultId"));
			Map<String, int[]> k = new LinkedHashMap<>();
			for (String id : r.ids) {
				int[] n = k.computeIfAbsent(question(id).knowledge, x -> new int[2]);
				if (r.results.get(id).equals("Right")) n[0]++;
				n[1]++;
			}
			List<Object> knowledges = new ArrayList<>();
			k.forEach((name, n) -> knowledges.add(m("knowledge", name, "rightNum", "" + n[0], "totalNum", "" + n[1])));
			return ok(m("paper", m("rightNum", "" + r.right, "totalNum", "" + r.ids.size(), "paperScore", "" + r.paperScore,
					"passScore", "" + r.passScore, "score", "" + r.score, "endDate", "" + r.endDate, "realTime", r.realTime),
					"knowledges", knowledges));
		}
		case "exam/examQuestionAnalysis.do": {
			Customer c = cust(p);
			Result r = result(p.get("resultId"));
			List<Object> list = new ArrayList<>();
			for (String id : r.ids) list.add(analysis(c, question(id), r.answers.get(id), r.results.get(id)));
			return ok(list);
		}
		case "exam/getExamHistory.do": {
			Customer c = cust(p);
			List<Object> list = new ArrayList<>();
			for (int i = results.size() - 1; i >= 0; i--) {
				Result r = results.get(i);
				if (!r.customerId.equals(c.customerId) || !r.subjectId.equals(p.get("subjectId"))) continue;
				list.add(m("resultId", r.id, "paperTitle", r.paperTitle, "endDate", "" + r.endDate, "score", "" + r.score,
						"rightNum", "" + r.right, "totalNum", "" + r.ids.size(), "questionsType", r.questionsType));
			}
			return ok(list);
		}
		case "exam/getStatistics.do": {
			Customer c = cust(p);
			int papers = 0, done = 0, right = 0;
			for (Result r : results) {
				if (!r.customerId.equals(c.customerId) || !r.subjectId.equals(p.get("subjectId"))) continue;
				papers++;
				right += r.right;
				for (String a : r.answers.values()) if (!a.isEmpty()) done++;
			}
			return ok(m("paperNum", "" + papers, "questionNum", "" + done, "rightNum", "" + right,
					"rightRate", "" + (done == 0 ? 0 : Math.round(100f * right / done))));
		}
		/* ----- wrong book and favourites ----- */
		case "exam/markQuestions.do": {
			Customer c = cust(p);
			if (p.get("mark").equals("1")) c.marks.add(p.get("examQuestionId"));
			else c.marks.remove(p.get("examQuestionId"));
			return ok(null);
		}
		case "customer/removeCustomerCorrect.do": {
			cust(p).wrong.remove(p.get("examQuestionId"));
			return ok(null);
		}
		case "exam/getFlagKnowledges.do": {
			Map<String, Integer> k = new LinkedHashMap<>();
			for (Question q : flagged(cust(p), p)) k.merge(q.knowledge, 1, Integer::sum);
			List<Object> list = new ArrayList<>();
			k.forEach((name, n) -> list.add(m("knowledge", name, "count", "" + n)));
			return ok(list);
		}
		case "exam/errorAndMarkAnalysis.do": {
			Customer c = cust(p);
			List<Object> list = new ArrayList<>();
			for (Question q : flagged(c, p)) {
				if (!p.get("knowledge").isEmpty() && !q.knowledge.equals(p.get("knowledge"))) continue;
				String a = "", res = "Unfinished";
				for (Result r : results) {
					if (r.customerId.equals(c.customerId) && r.results.containsKey(q.id)) {
						a = r.answers.get(q.id);
						res = r.results.get(q.id);
					}
				}
				list.add(analysis(c, q, a, res));
			}
			return ok(list);
		}
		/* ----- reports ----- */
		case "customer/feedback.do":
			feedbacks.add(Map.of("customerId", cust(p).customerId, "content", p.get("content")));
			return ok(null);
		case "exam/correction.do":
			corrections.add(Map.of("customerId", cust(p).customerId, "examQuestionId", p.get("examQuestionId"), "content", p.get("content")));
			return ok(null);
		case "common/getVersion.do":
			return ok(m("versionCode", d.version.versionCode, "versionName", d.version.versionName, "note", d.version.note));
		/* ----- purchase ----- */
		case "pay/getProductInfo.do": {
			Product pr = product(p.get("privateeduId"));
			return ok(m("id", pr.id, "name", pr.name, "serviceDay", pr.serviceDay, "payMoney", pr.payMoney,
					"originalMoney", pr.originalMoney, "eduServiceType", pr.eduServiceType));
		}
		case "pay/getProductOrder.do": {
			Order o = new Order();
			o.id = String.valueOf(++seq);
			o.customerId = cust(p).customerId;
			Product pr = product(p.get("goodsId"));
			o.productId = pr.id;
			orders.add(o);
			return ok(m("payInfo", "out_trade_no=\"" + o.id + "\"&subject=\"" + pr.name + "\"&total_fee=\"" + pr.payMoney + "\""));
		}
		case "pay/payOrderSucess.do": {
			Matcher mt = TRADE_NO.matcher(p.get("paySuccessInfo"));
			Order o = null;
			while (o == null && mt.find()) {
				for (Order x : orders) if (x.id.equals(mt.group(1))) o = x;
			}
			if (o == null) throw new Fail(201, "订单不存在");
			final String orderId = o.id;
			if (purchases.stream().noneMatch(x -> x.get("orderId").equals(orderId))) {
				purchases.add(Map.of("customerId", o.customerId, "productId", o.productId, "orderId", o.id));
			}
			return ok(null);
		}
		default:
			return null;
		}
	}

	/* ---------- work ---------- */

	/** The questions of an exam, by questionsType: 1 chapter/leaf, 2 and 4 a paper, 3 smart paper. */
	private List<Question> examQuestions(Customer c, Form p) {
		List<Question> list = new ArrayList<>();
		switch (p.get("questionsType")) {
		case "1":
			Chapter ch = chapter(p.get("leafId").isEmpty() ? p.get("chapterId") : p.get("leafId"));
			if (ch != null) list = inChapter(ch);
			break;
		case "2":
		case "4":
			Paper pa = paper(p.get("paperId"));
			if (pa != null) for (String id : pa.questions) list.add(question(id));
			break;
		case "3":
			// <types>_<difficulty>_<error>_<N>: three groups of "x_" tokens, each closed by an empty token.
			String[] t = p.get("scrollTerms").split("_", -1);
			List<List<String>> g = new ArrayList<>();
			int i = 0;
			for (int k = 0; k < 3; k++) {
				List<String> group = new ArrayList<>();
				while (i < t.length - 1 && !t[i].isEmpty()) group.add(t[i++]);
				i++;
				g.add(group);
			}
			int n = Integer.parseInt(t[t.length - 1]);
			Set<String> wrongBefore = new HashSet<>();
			for (Result r : results) {
				if (!r.customerId.equals(c.customerId)) continue;
				r.results.forEach((id, res) -> { if (res.equals("Error")) wrongBefore.add(id); });
			}
			boolean onlyWrong = g.get(2).contains("1") && !g.get(2).contains("2");
			boolean neverWrong = g.get(2).contains("2") && !g.get(2).contains("1");
			for (Question q : d.questions) {
				if (list.size() >= n) break;
				if (!q.subjectId.equals(p.get("subjectId"))) continue;
				if (!any(g.get(0)) && !g.get(0).contains(typeId(q))) continue;
				if (!any(g.get(1)) && !g.get(1).contains(String.valueOf(q.difficulty))) continue;
				if (onlyWrong && !wrongBefore.contains(q.id) || neverWrong && wrongBefore.contains(q.id)) continue;
				list.add(q);
			}
			break;
		}
		return list;
	}

	private static boolean any(List<String> group) {
		return group.isEmpty() || group.contains("0");
	}

	/** The questions of a chapter and of its sub-chapters, in data order. */
	private List<Question> inChapter(Chapter ch) {
		Set<String> ids = new HashSet<>();
		ids.add(ch.id);
		for (Chapter sub : ch.subChapters) ids.add(sub.id);
		List<Question> list = new ArrayList<>();
		for (Question q : d.questions) if (ids.contains(q.chapterId)) list.add(q);
		return list;
	}

	private Map<String, Object> chapterRow(Chapter ch, String pId, String bool, String isLeaf, List<Object> subs, Set<String> done) {
		List<Question> qs = inChapter(ch);
		long did = qs.stream().filter(q -> done.contains(q.id)).count();
		return m("id", ch.id, "pId", pId, "chapterName", ch.chapterName, "examTotal", "" + qs.size(),
				"doExamTotal", "" + did, "bool", bool, "isLeaf", isLeaf, "subChapters", subs);
	}

	/** {code, edu, list} of a subject tab: code "1" while the subject's product is not bought. */
	private Map<String, Object> tab(Customer c, Subject s, List<Object> list) {
		boolean locked = locked(c, s);
		Object edu = null;
		if (locked) {
			Product pr = product(s.productId);
			edu = m("id", pr.id, "mark", pr.mark, "payMoney", pr.payMoney);
		}
		return ok(m("code", locked ? "1" : "0", "edu", edu, "list", list));
	}

	/** Whether the subject has a product that the customer has not bought. */
	private boolean locked(Customer c, Subject s) {
		return !s.productId.isEmpty() && purchases.stream()
				.noneMatch(x -> x.get("customerId").equals(c.customerId) && x.get("productId").equals(s.productId));
	}

	/** Ids of the questions the customer has answered (non-empty answer) in any result. */
	private Set<String> answered(Customer c) {
		Set<String> ids = new HashSet<>();
		for (Result r : results) {
			if (!r.customerId.equals(c.customerId)) continue;
			r.answers.forEach((id, a) -> { if (!a.isEmpty()) ids.add(id); });
		}
		return ids;
	}

	/** The customer's wrong ("error") or favourite ("mark") questions of the subject. */
	private List<Question> flagged(Customer c, Form p) {
		List<Question> list = new ArrayList<>();
		for (String id : p.get("type").equals("mark") ? c.marks : c.wrong) {
			Question q = question(id);
			if (q != null && q.subjectId.equals(p.get("subjectId"))) list.add(q);
		}
		return list;
	}

	private Map<String, Object> analysis(Customer c, Question q, String answer, String result) {
		int all = 0, err = 0;
		for (Result r : results) {
			String a = r.answers.get(q.id);
			if (a == null || a.isEmpty()) continue;
			all++;
			if (r.results.get(q.id).equals("Error")) err++;
		}
		return m("examQuestionId", q.id, "markId", c.marks.contains(q.id) ? "1" : "-1", "result", result,
				"knowledge", q.knowledge, "examQuestionType", q.examQuestionType, "examQuestionTitle", q.examQuestionTitle,
				"imgUrl", "", "materialType", q.materialType, "material", q.material, "answer", q.answer,
				"customerAnswer", answer, "vos", options(q, "optionImgUrl"), "analysis", q.analysis, "analysisImg", "",
				"errorRate", "" + (all == 0 ? 0 : Math.round(100f * err / all)));
	}

	private static List<Object> options(Question q, String imgKey) {
		List<Object> list = new ArrayList<>();
		q.options.forEach((name, title) -> list.add(m("examQuestionOptionName", name, "examQuestionOptionTitle", title, imgKey, "")));
		return list;
	}

	/** The question type id: the material type's when the question belongs to a material group. */
	private String typeId(Question q) {
		String name = q.materialType.isEmpty() ? q.examQuestionType : q.materialType;
		for (QType t : d.questionTypes) if (t.name.equals(name)) return t.id;
		return "";
	}

	/* ---------- look-ups ---------- */

	private Category category(String id) {
		for (Category c : d.categories) if (c.id.equals(id)) return c;
		return null;
	}

	private Customer customer(String id) {
		for (Customer c : d.customers) if (c.customerId.equals(id)) return c;
		return null;
	}

	private Customer cust(Form p) {
		Customer c = customer(p.get("customerId"));
		if (c == null) throw new Fail(201, "用户不存在");
		return c;
	}

	private Customer byName(String userName, String categoryId) {
		for (Customer c : d.customers) if (c.userName.equals(userName) && c.categoryId.equals(categoryId)) return c;
		return null;
	}

	private Subject subject(String id) {
		for (Subject s : d.subjects) if (s.subjectId.equals(id)) return s;
		throw new Fail(201, "科目不存在");
	}

	private Chapter chapter(String id) {
		for (Subject s : d.subjects) {
			for (Chapter top : s.chapters) {
				if (top.id.equals(id)) return top;
				for (Chapter sub : top.subChapters) if (sub.id.equals(id)) return sub;
			}
		}
		return null;
	}

	private Question question(String id) {
		for (Question q : d.questions) if (q.id.equals(id)) return q;
		return null;
	}

	private Paper paper(String id) {
		for (Paper pa : d.papers) if (pa.id.equals(id)) return pa;
		return null;
	}

	private Result result(String id) {
		for (Result r : results) if (r.id.equals(id)) return r;
		throw new Fail(201, "成绩不存在");
	}

	private Product product(String id) {
		for (Product pr : d.products) if (pr.id.equals(id)) return pr;
		throw new Fail(201, "产品不存在");
	}

	private static Map<String, Object> ok(Object data) {
		return m("c", 200, "m", "成功", "data", data);
	}

	/** A JSON object from key, value pairs, in order; null values are left out of the JSON. */
	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}
}

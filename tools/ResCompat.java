/*
 * Rewrites Android resource folders in place so an older aapt and framework can link them. main
 * reads the options and, if given an apk, loadFramework fills the public and all-name sets and the
 * sdk level from aapt output. collectMacros then reads macro definitions from every dir before
 * process runs on any dir. process parses each XML file, expands macros, applies fixValues or
 * fixOther, gathers @+id names, and writes back only changed files. The framework sets and macros
 * span all dirs, while ids, declaredIds, placeholders and stats are reset for each dir.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Rewrites, in place, the res/ directories of unpacked AARs so that aapt v1 (Debian 10.0.0) can
 * link them against an older framework-res.apk. See BUILD.md, sections "aapt2-only syntax in AAR
 * res" and "API 29 include ... ResCompat --framework rules".
 *
 * Usage: java tools/ResCompat.java [--framework framework-res.apk] [--aapt aapt] RESDIR...
 *
 * aapt2-only syntax (always):
 *   <id name="x"/>                      -> <item type="id" name="x"/>
 *   <macro name="m">body</macro>        -> dropped; every "@macro/m" value in any res XML -> body
 *   declare-styleable <attr android:X>  -> no format=; repeated attrs: the first is kept
 *   @+id/x used anywhere in the dir     -> <item type="id" name="x"/> in values/zz_rescompat_ids.xml
 *   <dimen>30%</dimen>                  -> <item type="dimen" format="fraction">30%</item>
 * Framework rules (with --framework; names public in the apk, sdk level of the apk):
 *   1. folders with -vNN, NN > sdk, are deleted
 *   2. styleable <attr name="android:X"/>, X not public -> android_X, defined in zz_rescompat_ids.xml
 *   3. values: <item name="android:X"> (X not public), items/simple values whose value references a
 *      non-public framework resource, styles whose parent is an unknown android style -> dropped
 *   4. other XML (not raw/): attributes android:X (X not public) or with such a value -> dropped
 * Running it twice over the same dir is harmless.
 */
public class ResCompat {
    /**
     * fixOther matches android attributes by this namespace URI, not by their prefix, so any
     * prefix bound to it counts.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * xmlFiles skips this file, so it is never treated as ordinary values; process reads it,
     * deletes it and writes it again.
     */
    static final String IDS_FILE = "zz_rescompat_ids.xml";
    /**
     * Every android_X placeholder attr is declared with this list of formats.
     */
    static final String PLACEHOLDER_FORMAT = "reference|string|integer|boolean|color|float|dimension|fraction";
    /**
     * The qualifier must be followed by a dash or the end of the name: "layout-land-v23" gives 23,
     * and "values-v21x" gives no match.
     */
    static final Pattern VERSION = Pattern.compile("-v(\\d+)(?=-|$)");
    /**
     * Group 1 is "type/name" and group 2 is the hex flags of an aapt "dump resources" spec line;
     * only ids in package 0x01 match.
     */
    static final Pattern SPEC = Pattern.compile("^\\s*spec resource 0x01[0-9a-fA-F]{6} android:([\\w-]+/\\S+): flags=0x([0-9a-fA-F]+)");
    /**
     * Taken from aapt "dump badging" output; if several lines match, the last one wins.
     */
    static final Pattern SDK = Pattern.compile("^sdkVersion:'(\\d+)'");
    /** @android:type/x, @*android:type/x, ?android:attr/x, ?android:x */
    static final Pattern FW_REF = Pattern.compile("\\s*([@?])(\\*?)android:(?:([\\w-]+)/)?([\\w.]+)\\s*");
    static final Pattern FW_PARENT = Pattern.compile("\\s*@?(\\*?)android:(?:style/)?([\\w.]+)\\s*");
    /**
     * Used with matches(), so only a value that is a whole macro reference is expanded, not one
     * embedded in longer text.
     */
    static final Pattern MACRO_REF = Pattern.compile("\\s*@macro/([\\w.]+)\\s*");
    /**
     * Used with find(), so one value can yield several ids.
     */
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([\\w.]+)");
    /**
     * Matches "30%" or "-12.5%p", but not "30" or "30dp".
     */
    static final Pattern FRACTION = Pattern.compile("\\s*[-+]?[0-9]*\\.?[0-9]+%p?\\s*");
    /**
     * Tags whose whole text is checked with badRef in fixValues.
     */
    static final Set<String> SIMPLE_VALUES = Set.of("color", "dimen", "string", "integer", "bool", "drawable", "fraction");

    /**
     * allNames also holds private names; badRef and badParent check it for "*" references and
     * publicNames for the others.
     */
    final Set<String> publicNames = new HashSet<>(), allNames = new HashSet<>(); // "type/name"
    /**
     * MAX_VALUE means unread; loadFramework refuses to finish while it still holds this value.
     */
    int sdk = Integer.MAX_VALUE;
    /**
     * Gates every framework rule; it is set only once loadFramework has succeeded.
     */
    boolean framework;
    /**
     * Maps a macro name to its trimmed body; putIfAbsent over sorted folders and files means the
     * first definition wins.
     */
    final Map<String, String> macros = new HashMap<>();
    final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    final Transformer transformer;

    // per res dir state
    final Set<String> ids = new TreeSet<>(), declaredIds = new HashSet<>(), placeholders = new TreeSet<>();
    /**
     * Counters for the summary line; TreeMap orders the summary entries by their text.
     */
    final Map<String, Integer> stats = new TreeMap<>();

    ResCompat() throws Exception {
        // Namespace awareness is needed for getNamespaceURI and getLocalName in fixOther.
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // write prints one declaration itself and transforms each top-level node separately;
        // without this setting, every node would bring its own declaration.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    }

    public static void main(String[] args) throws Exception {
        // The AAPT environment variable sets the default aapt, and --aapt overrides it.
        String apk = null, aapt = System.getenv().getOrDefault("AAPT", "aapt");
        List<Path> dirs = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            // A trailing "--framework" with no value fails the bounds check and ends up in usage
            // as an unknown option.
            if (args[i].equals("--framework") && i + 1 < args.length) apk = args[++i];
            else if (args[i].equals("--aapt") && i + 1 < args.length) aapt = args[++i];
            else if (args[i].startsWith("-")) usage("unknown option " + args[i]);
            else dirs.add(Paths.get(args[i]));
        }
        // usage exits, so the code below always has at least one dir.
        if (dirs.isEmpty()) usage("no res dir given");
        ResCompat rc = new ResCompat();
        if (apk != null) rc.loadFramework(aapt, apk);
        // Every dir's macros must be known before any dir is processed, because fixValues drops
        // the definitions and a reference may name a macro from another dir.
        for (Path dir : dirs) if (Files.isDirectory(dir)) rc.collectMacros(dir);
        for (Path dir : dirs) {
            if (Files.isDirectory(dir)) rc.process(dir);
            else System.err.println("ResCompat: skipping " + dir + " (not a directory)");
        }
    }

    /**
     * Prints the message and the usage text, then exits with status 2.
     */
    static void usage(String msg) {
        System.err.println("ResCompat: " + msg + "\nusage: java ResCompat.java [--framework framework-res.apk] [--aapt aapt] RESDIR...");
        System.exit(2);
    }

    // ---------------------------------------------------------------- framework

    void loadFramework(String aapt, String apk) throws IOException, InterruptedException {
        // Every spec line name goes into allNames, and names whose flags have bit 0x40000000 set
        // also go into publicNames.
        for (String line : run(aapt, "dump", "resources", apk)) {
            Matcher m = SPEC.matcher(line);
            if (!m.find()) continue;
            allNames.add(m.group(1));
            if ((Long.parseLong(m.group(2), 16) & 0x40000000L) != 0) publicNames.add(m.group(1));
        }
        for (String line : run(aapt, "dump", "badging", apk)) {
            Matcher m = SDK.matcher(line);
            if (m.find()) sdk = Integer.parseInt(m.group(1));
        }
        // A failed read stops the run here, before any file has been touched.
        if (publicNames.isEmpty() || sdk == Integer.MAX_VALUE)
            throw new IllegalStateException("no public names / sdkVersion read from " + apk + " with " + aapt);
        framework = true;
        System.err.printf("ResCompat: %s: sdk %d, %d public of %d names%n", apk, sdk, publicNames.size(), allNames.size());
    }

    static List<String> run(String... cmd) throws IOException, InterruptedException {
        // stderr passes straight through, and all of stdout is read before waitFor, so the child
        // is not blocked on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        List<String> lines;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            lines = r.lines().collect(Collectors.toList());
        }
        // A non-zero exit becomes an IOException, even though the output has already been read.
        if (p.waitFor() != 0) throw new IOException(String.join(" ", cmd) + " exited with " + p.exitValue());
        return lines;
    }

    boolean isPublic(String type, String name) { return publicNames.contains(type + "/" + name); }

    /** True if value is a whole reference to a framework resource this framework does not offer. */
    boolean badRef(String value) {
        if (!framework || value == null) return false;
        Matcher m = FW_REF.matcher(value);
        if (!m.matches()) return false;
        // Without an explicit type, "?" means attr: "?android:colorAccent" gives
        // "attr/colorAccent". A typeless "@android:x" gets a null type and is never judged bad.
        String type = m.group(3) != null ? m.group(3) : m.group(1).equals("?") ? "attr" : null;
        if (type == null) return false;
        String key = type + "/" + m.group(4);
        // "*" marks private access, so "@*android:string/foo" only needs to exist in allNames,
        // while "@android:string/foo" must be in publicNames.
        return !(m.group(2).isEmpty() ? publicNames : allNames).contains(key);
    }

    boolean badParent(String parent) {
        if (!framework || parent == null) return false;
        Matcher m = FW_PARENT.matcher(parent);
        if (!m.matches()) return false;
        // Only android parents are judged; a local parent or an empty attribute fails the match
        // and is kept.
        return !(m.group(1).isEmpty() ? publicNames : allNames).contains("style/" + m.group(2));
    }

    // ---------------------------------------------------------------- macros

    void collectMacros(Path dir) throws IOException {
        // Only direct <macro> children of the root element in values folders are read.
        for (Path folder : folders(dir)) {
            if (!isValues(folder)) continue;
            for (Path f : xmlFiles(folder)) {
                Document doc = parse(f);
                if (doc == null) continue;
                for (Element e : children(doc.getDocumentElement()))
                    if (e.getTagName().equals("macro")) macros.putIfAbsent(e.getAttribute("name"), e.getTextContent().trim());
            }
        }
    }

    /** The body of macro name, following macros that name other macros. */
    String macroBody(String name) {
        String body = macros.get(name);
        // Follows chains such as a -> "@macro/b", b -> "16dp", which returns "16dp". A missing
        // link returns null, and after 20 steps, as in a cycle, the last reference string is
        // returned.
        for (int depth = 0; body != null && depth < 20; depth++) {
            Matcher m = MACRO_REF.matcher(body);
            if (!m.matches()) return body;
            body = macros.get(m.group(1));
        }
        return body;
    }

    String expandMacro(String value) {
        Matcher m = MACRO_REF.matcher(value);
        // null means "leave the value alone", both for a non-macro value and, after the warning
        // below, for an undefined macro.
        if (!m.matches()) return null;
        String body = macroBody(m.group(1));
        if (body == null) System.err.println("ResCompat: warning: undefined macro " + value.trim());
        return body;
    }

    /** Replaces @macro/x in every attribute value and text node below node. */
    boolean expandMacros(Node node) {
        boolean changed = false;
        if (node instanceof Element e) {
            // Definitions are left as they are, because fixValues drops them anyway.
            if (e.getTagName().equals("macro")) return false;
            NamedNodeMap attrs = e.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node a = attrs.item(i);
                String body = expandMacro(a.getNodeValue());
                if (body != null) { a.setNodeValue(body); count("macro references expanded"); changed = true; }
            }
        } else if (node instanceof Text t) {
            String body = expandMacro(t.getData());
            if (body != null) { t.setData(body); count("macro references expanded"); changed = true; }
        }
        // Attributes are handled above, and this recursion covers child elements and text nodes.
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) changed |= expandMacros(c);
        return changed;
    }

    // ---------------------------------------------------------------- one res dir

    void process(Path dir) throws Exception {
        // Only per-dir state is cleared; the framework names and macros carry over to the next
        // dir.
        ids.clear(); declaredIds.clear(); placeholders.clear(); stats.clear();
        Path idsFile = dir.resolve("values").resolve(IDS_FILE);
        if (Files.exists(idsFile)) { // from an earlier run: keep what it declared
            Document doc = parse(idsFile);
            if (doc != null) for (Element e : children(doc.getDocumentElement())) {
                // attr entries are earlier android_X placeholders and all others are ids. They
                // must be kept because the renamed attrs no longer trigger rule 2 on a second run.
                if (e.getTagName().equals("attr")) placeholders.add(e.getAttribute("name"));
                else ids.add(e.getAttribute("name"));
            }
            Files.delete(idsFile);
        }
        for (Path folder : folders(dir)) {
            String name = folder.getFileName().toString();
            Matcher v = VERSION.matcher(name);
            // Example: with sdk 28, "values-v29" is deleted with its files and "values-v28" is
            // kept; without --framework nothing is deleted.
            if (framework && v.find() && Integer.parseInt(v.group(1)) > sdk) {
                count("files in deleted -vNN folders", deleteTree(folder));
                count("-vNN folders deleted (sdk " + sdk + ")");
                continue;
            }
            // raw folders are neither parsed nor expanded, but the version check above still
            // applies to them.
            if (name.startsWith("raw")) continue;
            for (Path f : xmlFiles(folder)) {
                Document doc = parse(f);
                if (doc == null) continue;
                // Macros are expanded first so that badRef and FRACTION see the expanded values.
                boolean changed = expandMacros(doc);
                // Only the folder named exactly "values" feeds declaredIds.
                changed |= isValues(folder) ? fixValues(doc.getDocumentElement(), name.equals("values"))
                                            : fixOther(doc.getDocumentElement());
                // Runs after the fixes, so an @+id inside a dropped attribute is not collected.
                collectPlusIds(doc);
                if (changed) { write(doc, f); count("files rewritten"); }
            }
        }
        // Ids already declared as items in the default values folder are not declared a second
        // time.
        ids.removeAll(declaredIds);
        // When nothing remains, the ids file stays deleted.
        if (!ids.isEmpty() || !placeholders.isEmpty()) writeIdsFile(idsFile);
        count("@+id declared in " + IDS_FILE, ids.size());
        count("android_X placeholder attrs", placeholders.size());
        String summary = stats.entrySet().stream().filter(s -> s.getValue() > 0)
                .map(s -> s.getValue() + " " + s.getKey()).collect(Collectors.joining(", "));
        System.err.println("ResCompat: " + dir + ": " + (summary.isEmpty() ? "nothing to change" : summary));
    }

    /** values*: rules of the aapt2 table plus framework rules 2 and 3. */
    boolean fixValues(Element root, boolean defaultValues) {
        // A first pass handles direct children by tag, and a second pass checks every item element
        // at any depth.
        boolean changed = false;
        Document doc = root.getOwnerDocument();
        for (Element e : children(root)) {
            String tag = e.getTagName(), text = e.getTextContent();
            if (tag.equals("macro")) {
                drop(e, "macro definitions dropped");
            } else if (tag.equals("id")) {
                // renameNode keeps the attributes and children, so name="x" carries over.
                Element item = (Element) doc.renameNode(e, null, "item");
                item.setAttribute("type", "id");
                count("<id> -> <item type=\"id\">");
            } else if (tag.equals("dimen") && FRACTION.matcher(text).matches()) {
                Element item = (Element) doc.renameNode(e, null, "item");
                item.setAttribute("type", "dimen");
                item.setAttribute("format", "fraction");
                count("<dimen>NN%</dimen> -> fraction item");
            } else if (tag.equals("declare-styleable")) {
                // continue skips the shared changed = true, because fixStyleable reports its own
                // change.
                changed |= fixStyleable(e);
                continue;
            } else if (tag.equals("style") && badParent(e.getAttribute("parent"))) {
                drop(e, "styles with unknown android parent dropped");
            } else if (SIMPLE_VALUES.contains(tag) && badRef(text)) {
                drop(e, "values referencing non-public framework names dropped");
            } else {
                // Elements that need no rule are left untouched and do not mark the file as
                // changed.
                continue;
            }
            changed = true;
        }
        // The list is a snapshot taken after the first pass, so items inside elements dropped
        // there are detached and no longer appear.
        for (Element item : elements(root, "item")) { // style, array and top-level items
            String name = item.getAttribute("name");
            // substring(8) strips the "android:" prefix, so "android:foo" is looked up as
            // attr/foo.
            if (framework && name.startsWith("android:")
                    && !isPublic("attr", name.substring(8))) {
                drop(item, "<item name=\"android:X\"> with X not public dropped"); changed = true;
            } else if (badRef(item.getTextContent())) {
                drop(item, "items referencing non-public framework names dropped"); changed = true;
            }
        }
        // Only direct children are scanned, after the drops, so this includes <id> elements
        // converted above.
        if (defaultValues) for (Element item : children(root))
            if (item.getTagName().equals("item") && item.getAttribute("type").equals("id")) declaredIds.add(item.getAttribute("name"));
        return changed;
    }

    boolean fixStyleable(Element styleable) {
        boolean changed = false;
        // Maps each attr name to its first occurrence within this styleable.
        Map<String, Element> seen = new HashMap<>();
        for (Element attr : children(styleable)) {
            if (!attr.getTagName().equals("attr")) continue;
            String name = attr.getAttribute("name");
            Element first = seen.putIfAbsent(name, attr);
            if (first != null) { // repeated: keep the first, but not at the cost of the only definition
                // When the kept attr has no format, a later duplicate's format is copied to it;
                // android: attrs are excluded because their format is removed anyway.
                if (!name.startsWith("android:") && !first.hasAttribute("format") && attr.hasAttribute("format"))
                    first.setAttribute("format", attr.getAttribute("format"));
                drop(attr, "repeated styleable attrs dropped");
                changed = true;
                continue;
            }
            if (!name.startsWith("android:")) continue;
            // Styleable android: attrs only refer to the framework definition, so any format on
            // them is removed.
            if (attr.hasAttribute("format")) {
                attr.removeAttribute("format");
                count("format= removed from styleable android: attrs");
                changed = true;
            }
            String x = name.substring(8);
            if (framework && !isPublic("attr", x)) {
                // Example: android:foo becomes android_foo, which writeIdsFile then declares as an
                // attr.
                attr.setAttribute("name", "android_" + x);
                placeholders.add("android_" + x);
                changed = true;
            }
        }
        return changed;
    }

    /** Layouts, drawables, colors, xml ...: framework rule 4. */
    boolean fixOther(Element e) {
        boolean changed = false;
        if (framework) {
            NamedNodeMap attrs = e.getAttributes();
            // The loop runs backwards because removing an attribute shifts the later indices of
            // the live NamedNodeMap.
            for (int i = attrs.getLength() - 1; i >= 0; i--) {
                Attr a = (Attr) attrs.item(i);
                // For "android:layout_width" the local name is "layout_width", and that is what is
                // checked against attr names.
                boolean badName = ANDROID_NS.equals(a.getNamespaceURI()) && !isPublic("attr", a.getLocalName());
                // An attribute in any namespace is also dropped when its whole value is a bad
                // framework reference.
                if (badName || badRef(a.getValue())) {
                    e.removeAttributeNode(a);
                    count("attributes with non-public framework names dropped");
                    changed = true;
                }
            }
        }
        // The recursion runs even without a framework, but then it changes nothing.
        for (Element c : children(e)) changed |= fixOther(c);
        return changed;
    }

    /**
     * Walks every attribute and text node, so @+id names are found in any attribute or text.
     */
    void collectPlusIds(Node node) {
        if (node instanceof Element e) {
            NamedNodeMap attrs = e.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) addPlusIds(attrs.item(i).getNodeValue());
        } else if (node instanceof Text t) {
            addPlusIds(t.getData());
        }
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) collectPlusIds(c);
    }

    void addPlusIds(String value) {
        Matcher m = PLUS_ID.matcher(value);
        while (m.find()) ids.add(m.group(1));
    }

    /**
     * Placeholders come first, then ids, each in the sorted order of its TreeSet, and whitespace
     * text nodes give the indentation.
     */
    void writeIdsFile(Path file) throws Exception {
        Document doc = dbf.newDocumentBuilder().newDocument();
        Element root = doc.createElement("resources");
        doc.appendChild(root);
        for (String attr : placeholders) {
            Element e = doc.createElement("attr");
            e.setAttribute("name", attr);
            e.setAttribute("format", PLACEHOLDER_FORMAT);
            root.appendChild(doc.createTextNode("\n    "));
            root.appendChild(e);
        }
        for (String id : ids) {
            Element e = doc.createElement("item");
            e.setAttribute("type", "id");
            e.setAttribute("name", id);
            root.appendChild(doc.createTextNode("\n    "));
            root.appendChild(e);
        }
        root.appendChild(doc.createTextNode("\n"));
        // The values folder may not exist yet in a dir that has only layouts.
        Files.createDirectories(file.getParent());
        write(doc, file);
    }

    // ---------------------------------------------------------------- helpers

    void count(String what) { count(what, 1); }
    /**
     * Adds n to the counter; a count of zero still creates a key, which the summary then filters
     * out.
     */
    void count(String what, int n) { stats.merge(what, n, Integer::sum); }

    void drop(Element e, String what) {
        // The whitespace-only node before the element is removed with it, so no empty line is
        // left.
        Node prev = e.getPreviousSibling(); // take the indentation along
        if (prev instanceof Text t && t.getData().isBlank()) t.getParentNode().removeChild(t);
        e.getParentNode().removeChild(e);
        count(what);
    }

    /**
     * "values" and qualified forms such as "values-v21" match, but "valuesx" does not.
     */
    static boolean isValues(Path folder) {
        String n = folder.getFileName().toString();
        return n.equals("values") || n.startsWith("values-");
    }

    static List<Path> folders(Path dir) throws IOException {
        // Sorted, so the processing order, and with it which macro definition wins, does not
        // depend on how the file system lists entries.
        try (Stream<Path> s = Files.list(dir)) { return s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
    }

    static List<Path> xmlFiles(Path folder) throws IOException {
        try (Stream<Path> s = Files.list(folder)) {
            // Only regular .xml files qualify, and the ids file is excluded.
            return s.filter(p -> p.getFileName().toString().endsWith(".xml") && Files.isRegularFile(p)
                    && !p.getFileName().toString().equals(IDS_FILE)).sorted().collect(Collectors.toList());
        }
    }

    static int deleteTree(Path dir) throws IOException {
        int files = 0;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their parents, and only regular files are
            // counted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                if (Files.isRegularFile(p)) files++;
                Files.delete(p);
            }
        }
        return files;
    }

    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        // Only direct element children are returned, as a copy, so callers can remove elements
        // while looping over it.
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element e) list.add(e);
        return list;
    }

    static List<Element> elements(Element root, String tag) {
        NodeList nl = root.getElementsByTagName(tag);
        // Copies the live NodeList so that drop during iteration does not skip any entries.
        return IntStream.range(0, nl.getLength()).mapToObj(i -> (Element) nl.item(i)).collect(Collectors.toList());
    }

    Document parse(Path f) {
        try {
            return dbf.newDocumentBuilder().parse(f.toFile());
        } catch (Exception ex) {
            // A file that cannot be parsed yields null, and every caller then leaves it untouched.
            System.err.println("ResCompat: warning: " + f + " left as is, not parsable: " + ex.getMessage());
            return null;
        }
    }

    void write(Document doc, Path f) throws Exception {
        try (Writer w = Files.newBufferedWriter(f, StandardCharsets.UTF_8)) {
            // The declaration is written here because the transformer omits its own.
            w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            for (Node n = doc.getFirstChild(); n != null; n = n.getNextSibling()) { // comments, root
                transformer.transform(new DOMSource(n), new StreamResult(w));
                w.write("\n");
            }
        }
    }
}

package com.bravoria.test.ft.object.map;

import com.bravoria.test.ft.ObjectNotInMapException;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.sys.HashtableEx;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An object map: test objects by id, with their parent/child tree, the map's own properties and
 * attributes. A map file (shared .rftxmap or private .rftmap) is a small XML document:
 * <pre>
 * &lt;ObjectMap nextId="3" safeId="3"&gt;
 *   &lt;MapProperty name="n"&gt;v&lt;/MapProperty&gt;
 *   &lt;Attribute name="n"&gt;v&lt;/Attribute&gt;
 *   &lt;Object id="1" parent="" owner="" class="javax.swing.JFrame" testObjectClass="TopLevelTestObject"
 *           domain="Java" proxy=".java.jfc.JFrameProxy" role="Frame" name="Main" simpleName="" description="false"&gt;
 *     &lt;Property name=".captionText" weight="100"&gt;Main&lt;/Property&gt;
 *     &lt;Property name=".index" weight="50" type="java.lang.Integer"&gt;2&lt;/Property&gt;
 *   &lt;/Object&gt;
 * &lt;/ObjectMap&gt;
 * </pre>
 * A property value of another type than String is written as its toString() with its class name,
 * and read back through that class's (String) constructor.
 */
public class ObjectMap
{
	protected static FtDebug debug = new FtDebug("objectmap");

	private static final String MERGED_ID = "##mergedId";

	private ObjectMapSet mtoSet;
	private long nextElementId;
	private long safeElementId;
	private ObjectMapTopLevelIdSet topLevelIds;
	private HashtableEx attributes;
	private ObjectMapPropertySet mapProps;
	private Hashtable sharedInstances = new Hashtable();
	private File file = null;

	/**
	 * How closely a merged object must match an object of the map to be taken as the same:
	 * the sum of the weights of the recognition properties that differ may be at most
	 * maximumScore. Class and domain must be equal.
	 */
	public static class ScoreOptions
	{
		public int maximumScore = 0;

		public ScoreOptions()
		{
			super();
		}
	}

	public ObjectMap()
	{
		this(new ObjectMapSet(64), 1, 1, new ObjectMapTopLevelIdSet(), new HashtableEx(8), new ObjectMapPropertySet());
	}

	public ObjectMap(ObjectMapSet mtoSet, long nextElementId, long safeElementId,
	                 ObjectMapTopLevelIdSet topLevelIds, HashtableEx attributes, ObjectMapPropertySet mapProps)
	{
		this.mtoSet = mtoSet;
		this.nextElementId = nextElementId;
		this.safeElementId = safeElementId;
		this.topLevelIds = topLevelIds;
		this.attributes = attributes;
		this.mapProps = mapProps;
	}

	// ---------------------------------------------------------------- files

	/**
	 * Loads a map file.
	 * @throws ObjectMapNotFoundException when the file does not exist
	 * @throws RationalTestException when it cannot be read
	 */
	public static ObjectMap load(File file)
	{
		if (FtDebug.DEBUG)
			debug.debug("ObjectMap.load: " + file);
		if (!file.isFile())
			throw new ObjectMapNotFoundException(Message.fmt("objectmap.load.not_found", file.getPath()));
		Element root;
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			root = doc.getDocumentElement();
		}
		catch (Exception e)
		{
			throw new RationalTestException(Message.fmt("objectmap.load.error", file.getPath(), e.getMessage()));
		}
		if (!root.getTagName().equals("ObjectMap"))
			throw new RationalTestException(Message.fmt("objectmap.load.error", file.getPath(), root.getTagName()));

		ObjectMap map = new ObjectMap(new ObjectMapSet(256), parseLong(root.getAttribute("nextId")),
			parseLong(root.getAttribute("safeId")), new ObjectMapTopLevelIdSet(), new HashtableEx(8),
			new ObjectMapPropertySet());
		map.file = file;
		Hashtable parents = new Hashtable(), owners = new Hashtable();
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node n = nodes.item(i);
			if (!(n instanceof Element))
				continue;
			Element e = (Element)n;
			if (e.getTagName().equals("MapProperty"))
				map.mapProps.put(e.getAttribute("name"), e.getTextContent());
			else if (e.getTagName().equals("Attribute"))
				map.attributes.put(e.getAttribute("name"), e.getTextContent());
			else if (e.getTagName().equals("Object"))
			{
				SpyMappedTestObject mto = new SpyMappedTestObject();
				mto.setId(e.getAttribute("id"));
				mto.setClassName(attr(e, "class"));
				mto.setTestObjectClassName(attr(e, "testObjectClass"));
				mto.setDomainName(attr(e, "domain"));
				mto.setProxyClassName(attr(e, "proxy"));
				mto.setRole(attr(e, "role"));
				mto.setDescriptiveName(attr(e, "name"));
				mto.setSimpleName(attr(e, "simpleName"));
				mto.setDescriptionObject("true".equals(e.getAttribute("description")));
				mto.setMapProperties(map.mapProps);
				NodeList props = e.getElementsByTagName("Property");
				for (int j = 0; j < props.getLength(); j++)
				{
					Element p = (Element)props.item(j);
					mto.setProperty(p.getAttribute("name"), toValue(attr(p, "type"), p.getTextContent()),
						(int)parseLong(p.getAttribute("weight")));
				}
				map.mtoSet.put(mto.getId(), mto);
				map.topLevelIds.addElement(mto.getId());
				if (attr(e, "parent") != null)
					parents.put(mto, attr(e, "parent"));
				if (attr(e, "owner") != null)
					owners.put(mto, attr(e, "owner"));
			}
		}
		for (Enumeration en = parents.keys(); en.hasMoreElements();)
		{
			IMappedTestObject mto = (IMappedTestObject)en.nextElement();
			IMappedTestObject parent = map.get((String)parents.get(mto));
			if (parent != null)
			{
				mto.setParent(parent);
				map.topLevelIds.removeElement(mto.getId());
			}
		}
		for (Enumeration en = owners.keys(); en.hasMoreElements();)
		{
			IMappedTestObject mto = (IMappedTestObject)en.nextElement();
			mto.setOwner(map.get((String)owners.get(mto)));
		}
		return map;
	}

	/**
	 * Writes <code>map</code> to <code>file</code>, parents before their children.
	 */
	public static void store(ObjectMap map, File file)
	{
		if (FtDebug.DEBUG)
			debug.debug("ObjectMap.store: " + file);
		map.safeElementId = map.nextElementId;
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<ObjectMap nextId=\"").append(map.nextElementId).append("\" safeId=\"").append(map.safeElementId).append("\">\n");
		appendTable(sb, "MapProperty", map.mapProps);
		appendTable(sb, "Attribute", map.attributes);
		IMappedTestObject[] top = map.getTopLevelObjects();
		for (int i = 0; i < top.length; i++)
			appendObject(sb, top[i]);
		sb.append("</ObjectMap>\n");
		try
		{
			FileManager.ensurePath(file);
			Files.write(file.toPath(), sb.toString().getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			throw new RationalTestException(Message.fmt("objectmap.store.error", file.getPath(), e.getMessage()));
		}
		map.file = file;
	}

	private static void appendTable(StringBuffer sb, String tag, Hashtable table)
	{
		Object[] keys = table.keySet().toArray();
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++)
			sb.append("  <").append(tag).append(" name=\"").append(esc(keys[i])).append("\">")
				.append(esc(table.get(keys[i]))).append("</").append(tag).append(">\n");
	}

	private static void appendObject(StringBuffer sb, IMappedTestObject mto)
	{
		sb.append("  <Object id=\"").append(esc(mto.getId())).append('"');
		appendAttr(sb, "parent", mto.getParent() == null ? null : mto.getParent().getId());
		appendAttr(sb, "owner", mto.getOwner() == null ? null : mto.getOwner().getId());
		appendAttr(sb, "class", mto.getClassName());
		appendAttr(sb, "testObjectClass", mto.getTestObjectClassName());
		appendAttr(sb, "domain", mto.getDomainName());
		appendAttr(sb, "proxy", mto.getProxyClassName());
		appendAttr(sb, "role", mto.getRole());
		appendAttr(sb, "name", mto.getDescriptiveName());
		if (mto instanceof MappedTestObject)
		{
			String simple = mto.getSimpleDescription();
			appendAttr(sb, "simpleName", simple != null && !simple.equals(mto.getDescriptiveName()) ? simple : null);
		}
		sb.append(" description=\"").append(mto.isDescriptionObject()).append("\">\n");
		String[] names = mto.getPropertyNames();
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++)
		{
			Object value = mto.getProperty(names[i]);
			sb.append("    <Property name=\"").append(esc(names[i])).append("\" weight=\"")
				.append(mto.getPropertyWeight(names[i])).append('"');
			if (!(value instanceof String))
				appendAttr(sb, "type", value.getClass().getName());
			sb.append('>').append(esc(value)).append("</Property>\n");
		}
		sb.append("  </Object>\n");
		IMappedTestObject[] children = mto.getChildren();
		for (int i = 0; i < children.length; i++)
			appendObject(sb, children[i]);
	}

	private static void appendAttr(StringBuffer sb, String name, String value)
	{
		if (value != null && value.length() > 0)
			sb.append(' ').append(name).append("=\"").append(esc(value)).append('"');
	}

	private static String esc(Object o)
	{
		String s = String.valueOf(o);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			case '\n': sb.append("&#10;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String attr(Element e, String name)
	{
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static long parseLong(String s)
	{
		try
		{
			return Long.parseLong(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static Object toValue(String type, String text)
	{
		if (type == null || type.equals("java.lang.String"))
			return text;
		try
		{
			if (type.equals("java.lang.Integer")) return Integer.valueOf(text);
			if (type.equals("java.lang.Long")) return Long.valueOf(text);
			if (type.equals("java.lang.Boolean")) return Boolean.valueOf(text);
			if (type.equals("java.lang.Double")) return Double.valueOf(text);
			if (type.equals("java.lang.Float")) return Float.valueOf(text);
			return Class.forName(type).getConstructor(new Class[] {String.class}).newInstance(new Object[] {text});
		}
		catch (Exception e)
		{
			if (FtDebug.DEBUG)
				debug.warning("ObjectMap: property of type " + type + " kept as text: " + e);
			return text;
		}
	}

	/**
	 * The file of a map named <code>name</code>: relative to the datastore, else as given.
	 * @throws ObjectMapNotFoundException when neither exists
	 */
	public static File locateFile(String datastore, String name)
	{
		if (name == null)
			throw new ObjectMapNotFoundException(Message.fmt("objectmap.merge.not_found", name, datastore));
		File file = new File(name);
		if (!file.isAbsolute() && datastore != null && new File(datastore, name).exists())
			return new File(datastore, name);
		if (file.exists())
			return file;
		throw new ObjectMapNotFoundException(Message.fmt("objectmap.merge.not_found", name, datastore));
	}

	/**
	 * A map keeps no state beside its file, so there is nothing to delete.
	 */
	public static void deleteObjectMapState(String datastore, String mapName)
	{
		if (FtDebug.DEBUG)
			debug.verbose("deleteObjectMapState: " + datastore + " " + mapName);
	}

	/**
	 * The file this map was loaded from or last stored to, or null.
	 */
	public File getFile()
	{
		return file;
	}

	// ---------------------------------------------------------------- objects

	public boolean containsId(String id)
	{
		return id != null && mtoSet.containsKey(id);
	}

	/**
	 * The object of that id, or null.
	 */
	public IMappedTestObject get(String id)
	{
		return id == null ? null : (IMappedTestObject)mtoSet.get(id);
	}

	/**
	 * The object of that id as scripts share it.
	 * @throws ObjectNotInMapException when the map has no such id
	 */
	public SpyMappedTestObject getSharedInstance(String id)
	{
		IMappedTestObject mto = get(id);
		if (mto == null)
			throw new ObjectNotInMapException(Message.fmt("objectmap.id_not_in_map", id));
		if (mto instanceof SpyMappedTestObject)
			return (SpyMappedTestObject)mto;
		SpyMappedTestObject spy = (SpyMappedTestObject)sharedInstances.get(id);
		if (spy == null)
		{
			spy = new SpyMappedTestObject(mto);
			spy.setParent(mto.getParent());
			sharedInstances.put(id, spy);
		}
		return spy;
	}

	/**
	 * Forgets the shared instances made for objects added since the map was loaded.
	 */
	public void clearPropertyCache()
	{
		sharedInstances.clear();
	}

	/**
	 * Every object of the map.
	 */
	public Enumeration elements()
	{
		return mtoSet.elements();
	}

	/**
	 * The objects without a parent, in map order.
	 */
	public IMappedTestObject[] getTopLevelObjects()
	{
		Vector result = new Vector();
		for (int i = 0; i < topLevelIds.size(); i++)
		{
			IMappedTestObject mto = get((String)topLevelIds.elementAt(i));
			if (mto != null && mto.getParent() == null && !result.contains(mto))
				result.addElement(mto);
		}
		Object[] ids = mtoSet.keySet().toArray();
		Arrays.sort(ids);
		for (int i = 0; i < ids.length; i++)
		{
			IMappedTestObject mto = get((String)ids[i]);
			if (mto.getParent() == null && !result.contains(mto))
				result.addElement(mto);
		}
		topLevelIds.removeAllElements();
		IMappedTestObject[] top = new IMappedTestObject[result.size()];
		for (int i = 0; i < top.length; i++)
		{
			top[i] = (IMappedTestObject)result.elementAt(i);
			topLevelIds.addElement(top[i].getId());
		}
		return top;
	}

	public ObjectMapPropertySet getMapProperties()
	{
		return mapProps;
	}

	/**
	 * Puts <code>mto</code> in the map under <code>id</code>, replacing what was there.
	 */
	public void setMtoSetElement(String id, IMappedTestObject mto)
	{
		mtoSet.put(id, mto);
		sharedInstances.remove(id);
	}

	/**
	 * Adds an object to the map. It gets a new id when <code>newId</code> is true or when it has
	 * none; otherwise it keeps its id and replaces any object of the map with that id.
	 * @return the id of the object in the map
	 */
	public String addElement(IMappedTestObject mto, boolean newId)
	{
		String id = mto.getId();
		if (newId || id == null)
		{
			while (containsId(Long.toString(nextElementId)))
				nextElementId++;
			id = Long.toString(nextElementId++);
			mto.setId(id);
		}
		else
		{
			try
			{
				nextElementId = Math.max(nextElementId, Long.parseLong(id) + 1);
			}
			catch (NumberFormatException e)
			{
				// ids of other forms do not come from the counter
			}
		}
		if (mto instanceof MappedTestObject)
			((MappedTestObject)mto).setMapProperties(mapProps);
		setMtoSetElement(id, mto);
		return id;
	}

	/**
	 * Removes the object of that id. Its children are removed with it when
	 * <code>removeChildren</code>, else they move to its parent; with <code>detach</code> it is
	 * also taken from its parent's children.
	 */
	public void remove(String id, boolean removeChildren, boolean detach)
	{
		IMappedTestObject mto = get(id);
		if (mto == null)
			return;
		mtoSet.remove(id);
		sharedInstances.remove(id);
		topLevelIds.removeElement(id);
		IMappedTestObject[] children = mto.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			if (removeChildren)
				remove(children[i].getId(), true, false);
			else
				children[i].setParent(mto.getParent());
		}
		if (detach)
			mto.setParent(null);
	}

	/**
	 * Gives <code>target</code> the description and properties of <code>that</code>.
	 */
	public void updateThisToThatProperties(IMappedTestObject target, IMappedTestObject that)
	{
		if (target == that)
			return;
		target.setClassName(that.getClassName());
		target.setTestObjectClassName(that.getTestObjectClassName());
		target.setDomainName(that.getDomainName());
		target.setProxyClassName(that.getProxyClassName());
		target.setRole(that.getRole());
		target.setDescriptiveName(that.getDescriptiveName());
		String[] names = target.getPropertyNames();
		for (int i = 0; i < names.length; i++)
			target.removeProperty(names[i]);
		names = that.getPropertyNames();
		for (int i = 0; i < names.length; i++)
			target.setProperty(names[i], that.getProperty(names[i]), that.getPropertyWeight(names[i]));
		sharedInstances.remove(target.getId());
	}

	/**
	 * Merges the objects of <code>source</code> into this map, top down. A source object that
	 * matches an object under the same (merged) parent is taken as that object; any other is
	 * copied in, keeping its id when this map does not use it. Each source object is marked with
	 * the id it has in this map (see getMergedToMto); <code>merged</code> receives, by source
	 * id, the object of this map it became.
	 */
	public void merge(ObjectMap source, ObjectMapSet merged, ScoreOptions options)
	{
		IMappedTestObject[] top = source.getTopLevelObjects();
		for (int i = 0; i < top.length; i++)
			mergeObject(top[i], null, merged, options);
		for (Enumeration e = source.elements(); e.hasMoreElements();)
		{
			IMappedTestObject src = (IMappedTestObject)e.nextElement();
			IMappedTestObject target = (IMappedTestObject)merged.get(src.getId());
			if (target != null && target.getOwner() == null && src.getOwner() != null)
				target.setOwner((IMappedTestObject)merged.get(src.getOwner().getId()));
		}
	}

	private void mergeObject(IMappedTestObject src, IMappedTestObject parent, ObjectMapSet merged, ScoreOptions options)
	{
		IMappedTestObject[] candidates = parent == null ? getTopLevelObjects() : parent.getChildren();
		IMappedTestObject match = null;
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < candidates.length; i++)
		{
			int score = score(src, candidates[i]);
			if (score <= options.maximumScore && score < best)
			{
				best = score;
				match = candidates[i];
			}
		}
		if (match == null)
		{
			match = new SpyMappedTestObject(src);
			match.removeProperty(MERGED_ID);
			match.setOwner(null);
			if (containsId(match.getId()))
				match.setId(null);
			addElement(match, false);
			match.setParent(parent);
			if (parent == null)
				topLevelIds.addElement(match.getId());
		}
		src.setProperty(MERGED_ID, match.getId(), 0);
		merged.put(src.getId(), match);
		IMappedTestObject[] children = src.getChildren();
		for (int i = 0; i < children.length; i++)
			mergeObject(children[i], match, merged, options);
	}

	/**
	 * The sum of the weights of the recognition properties that differ between the two objects;
	 * Integer.MAX_VALUE when class or domain differ.
	 */
	private static int score(IMappedTestObject a, IMappedTestObject b)
	{
		if (!same(a.getClassName(), b.getClassName()) || !same(a.getDomainName(), b.getDomainName()))
			return Integer.MAX_VALUE;
		int score = 0;
		Hashtable names = new Hashtable();
		String[] an = a.getPropertyNames(), bn = b.getPropertyNames();
		for (int i = 0; i < an.length; i++) names.put(an[i], an[i]);
		for (int i = 0; i < bn.length; i++) names.put(bn[i], bn[i]);
		for (Enumeration e = names.keys(); e.hasMoreElements();)
		{
			String name = (String)e.nextElement();
			if (name.startsWith("#"))
				continue;
			if (!same(a.getProperty(name), b.getProperty(name)))
				score += Math.max(a.getPropertyWeight(name), b.getPropertyWeight(name));
		}
		return score;
	}

	private static boolean same(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The id in the target map that a merge gave this object of the merged map, or null.
	 */
	public String getMergedToMto(IMappedTestObject mto)
	{
		return (String)mto.getProperty(MERGED_ID);
	}

	/**
	 * Lets go of the map's objects.
	 */
	public void freeObjectMap()
	{
		mtoSet.clear();
		sharedInstances.clear();
		topLevelIds.removeAllElements();
	}

	/**
	 * Lets go of the map's tables; objects already handed out stay whole.
	 */
	public void cleanup()
	{
		freeObjectMap();
	}
}

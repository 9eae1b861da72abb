/*
 * Builds display text for trace metadata as small HTML fragments: comma lists, abbreviated or full
 * class and method names with optional bold parts, and tables, plus padded text icons and
 * alpha-adjusted colors. Each name helper escapes angle brackets through createHtmlSafeString
 * before adding its own <b> tags, so the tags survive while brackets from the names do not.
 */
package at.jku.mevss.concurrencyvisualizer.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.image.BufferedImage;
import java.util.function.Function;

import sun.evtracing.parser.metadata.JavaClass;
import sun.evtracing.parser.metadata.JavaMethod;
import sun.evtracing.processing.statistics.metadata.JavaObject;

public class DisplayUtil {

	private DisplayUtil() { }

	public static <T> String list(T[] items, int maxNumOfItems, Function<T, String> itemToString) {
		StringBuilder s = new StringBuilder();
		// skipped goes negative when everything fits, which suppresses the suffix; e.g. five items
		// with a limit of 3 give "a, b, c, [+2]".
		int skipped = items.length - maxNumOfItems;
		int limit = Math.min(maxNumOfItems, items.length);
		for(int i = 0; i < limit; i++) {
			s.append(itemToString.apply(items[i]));
			if(i < limit - 1) s.append(", ");
		}
		if(skipped > 0) {
			s.append(", [+");
			s.append(skipped);
			s.append(']');
		}
		return s.toString();
	}

	public static String getObjectName(JavaObject object, boolean boldBlockerName) {
		String objectName = DisplayUtil.createHtmlSafeString(object.toString());
		if(boldBlockerName) {
			// The bold part is the text before the first " @" in the escaped object string.
			String name = objectName.substring(0, objectName.indexOf(" @"));
			return objectName.replace(name, "<b>" + name + "</b>");
		} else return objectName;
	}

	/**
	 *  Example: org.apache.catalina.startup.HomesUserDatabase
	 *  Result:  oacs..HomesUserDatabase
	 */
	public static String getAbbreviatedFullClassName(JavaClass clazz, boolean boldClassName) {
		String fullClassName = DisplayUtil.createHtmlSafeString(clazz.prettyName(false));
		StringBuilder s = new StringBuilder();
		if(fullClassName.contains(".")) {
			s.append(fullClassName.charAt(0));
			int i = 1;
			// The loop appends each character that follows a dot and stops on the last dot, so i
			// ends at that dot and substring(i + 1) is the simple name.
			while(i < fullClassName.lastIndexOf('.')) {
				if(fullClassName.charAt(i - 1) == '.') {
					s.append(fullClassName.charAt(i));
				}
				i++;
			}
			s.append("..");
			if(boldClassName) {
				s.append("<b>");
				s.append(fullClassName.substring(i + 1));
				s.append("</b>");
			} else s.append(fullClassName.substring(i + 1));
		} else {
			if(boldClassName) {
				s.append("<b>");
				s.append(fullClassName);
				s.append("</b>");
			} else s.append(fullClassName);
		}
		return s.toString();
	}

	public static String getFullClassName(JavaClass clazz, boolean boldClassName) {
		String fullClassName = DisplayUtil.createHtmlSafeString(clazz.prettyName(false));
		if(boldClassName) {
			if(!fullClassName.contains(".")) {
				return "<b>" + fullClassName + "</b>";
			} else {
				// The simple name is taken after the last dot, and its occurrences are wrapped in
				// bold.
				String className = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
				return fullClassName.replace(className, "<b>" + className + "</b>");
			}
		} else return fullClassName;
	}

	public static String getMethodNameWithoutParams(JavaMethod method, boolean includeClassName, boolean boldMethodName) {
		String fullDescription = DisplayUtil.createHtmlSafeString(method.prettyDescriptor(false));
		int parenthesisIndex = fullDescription.indexOf('(');
		int endIndex = fullDescription.indexOf(')') + 1;
		int beginIndex = parenthesisIndex;
		// Scanning back from '(' stops just after the preceding dot, so beginIndex marks the start
		// of the method name.
		while(fullDescription.charAt(beginIndex - 1) != '.') {
			beginIndex--;
		}
		String methodName = fullDescription.substring(beginIndex, fullDescription.indexOf('('));
		if(includeClassName) {
			// move back to the start of the simple class name
			while(--beginIndex > 0 && fullDescription.charAt(beginIndex - 1) != '.') { }
		}
		String methodWithParams = fullDescription.substring(beginIndex, endIndex);
		parenthesisIndex = methodWithParams.indexOf('(');
		// endIndex is now the index of ')' in methodWithParams; any text between the parentheses
		// is shown as "...", e.g. "a.B.run(int)" with the class included gives "B.run(...)", while
		// "run()" stays as is.
		endIndex = methodWithParams.length() - 1;
		String methodWithoutParams = methodWithParams.substring(0, parenthesisIndex + 1);
		
		// Only the name just before '(' is bolded; the same text may occur in the class name.
		if(boldMethodName) methodWithoutParams = methodWithoutParams.substring(0, parenthesisIndex - methodName.length()) + "<b>" + methodName + "</b>("; 
			
		if(endIndex - parenthesisIndex > 1) return methodWithoutParams.concat("...)");
		else return methodWithoutParams.concat(")");
	}

	public static String getFullMethodName(JavaMethod method, boolean boldMethodName) {
		String fullDescription = DisplayUtil.createHtmlSafeString(method.prettyDescriptor(false));
		if(boldMethodName) {
			int parenthesisIndex = fullDescription.indexOf('(');
			int beginIndex = parenthesisIndex;
			while(fullDescription.charAt(beginIndex - 1) != '.') {
				beginIndex--;
			}
			String methodName = fullDescription.substring(beginIndex, fullDescription.indexOf('('));
			// The name is spliced in by index rather than replaced, so the same text elsewhere in
			// the descriptor stays plain.
			fullDescription = fullDescription.substring(0, beginIndex) + "<b>" + methodName + "</b>" + fullDescription.substring(parenthesisIndex);
		}
		return fullDescription;
	}

	public static Image createIcon(String text, Color color) {
		// The 1x1 image only supplies a Graphics2D to measure the bold 12-point text; the real
		// icon is created afterwards at the measured size.
		BufferedImage icon = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D)icon.getGraphics();
		g.setFont(new Font(g.getFont().getFontName(), java.awt.Font.BOLD, 12));
		FontRenderContext context = g.getFontRenderContext();
		GlyphVector glyph = g.getFont().createGlyphVector(context, text);

		int textWidth = (int)Math.ceil(glyph.getVisualBounds().getWidth());
		int textHeight = (int)Math.ceil(glyph.getVisualBounds().getHeight());
		// Six pixels add a 3-pixel margin per side; e.g. a 20x10 text gives a 26x16 icon.
		int iconWidth = textWidth + 6;
		int iconHeight = textHeight + 6;

		icon = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_RGB);
		g = (Graphics2D)icon.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, iconWidth, iconHeight);

		if(text != null && !text.isEmpty()) {
			g.setColor(Color.BLACK);
			g.setFont(new Font(g.getFont().getFontName(), java.awt.Font.BOLD, 12));
			// x centres the text horizontally, and y is its baseline, 3 pixels below the text
			// height; for the 26x16 icon that gives x = 3, y = 13.
			g.drawString(text, iconWidth / 2 - textWidth / 2, textHeight + (iconHeight - textHeight) / 2);
		}
		return icon;
	}

	public static <T> String createHtmlTable(String[] headingColumns, Iterable<T> items, Function<T, String>... columns) {
		// A mismatch between heading count and column functions yields null; otherwise each item
		// becomes one row with one cell per function, in the given order.
		if(headingColumns.length != columns.length) return null;
		StringBuilder s = new StringBuilder();
		s.append("<html>");
		s.append("<table border=\"1\">");

		s.append("<tr>");
		for(String heading : headingColumns) {
			s.append("<td>");
			s.append("<b>");
			s.append(heading);
			s.append("</b>");
			s.append("</td>");
		}
		s.append("</tr>");

		for(T item : items) {
			s.append("<tr>");
			for(Function<T, String> f : columns) {
				s.append("<td>");
				s.append(f.apply(item));
				s.append("</td>");
			}
			s.append("</tr>");
		}
		s.append("</table>");
		s.append("</html>");
		return s.toString();
	}

	public static String createHtmlSafeString(String htmlUnsafeString) {
		// Only angle brackets are escaped, so generic names such as List<String> render as text
		// rather than as tags.
		return htmlUnsafeString.replace("<", "&lt;").replace(">", "&gt;");
	}

	public static Color copyColorExceptAlpha(Color toCopy, int newAlpha) {
		// newAlpha must lie in 0 to 255, because the Color constructor throws
		// IllegalArgumentException otherwise.
		return new Color(toCopy.getRed(), toCopy.getGreen(), toCopy.getBlue(), newAlpha);
	}

}

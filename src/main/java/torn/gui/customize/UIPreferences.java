/*
 * Keeps named texts, colors, icons and component styles in one map keyed by id; each getter casts
 * what it finds, so an unknown id yields null and an id stored as another kind throws
 * ClassCastException.
 */
package torn.gui.customize;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.Icon;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.gui.ComponentStyle;

public class UIPreferences
{
  protected HashMap resources = new HashMap();
  
  public UIPreferences()
  {
    
  }
  
  
  public String getText(String id)
  {
    return (String)resources.get(id);
  }
  
  public void setText(String id, String text)
  {
    resources.put(id, text);
  }
  
  
  public Color getColor(String id)
  {
    return (Color)resources.get(id);
  }
  
  public void setColor(String id, Color color)
  {
    resources.put(id, color);
  }
  
  
  public void setIcon(String id, Icon icon)
  {
    resources.put(id, icon);
  }
  
  public Icon getIcon(String id)
  {
    return (Icon)resources.get(id);
  }
  
  
  public ComponentStyle getComponentStyle(String id)
  {
    Object obj = resources.get(id);
    // A stored Factory, as put in by setLazyComponentStyle, is built on first read and replaces
    // its own map entry, so later reads return that same instance.
    if(obj instanceof Factory)
    {
      obj = ((Factory)obj).createObject();
      resources.put(id, obj);
    }
  
    return (ComponentStyle)obj;
  }
  
  public void setComponentStyle(String id, ComponentStyle cs)
  {
    resources.put(id, cs);
  }
  
  public void setLazyComponentStyle(String id, String className)
  {
    resources.put(id, Dynamic.factory(className, ComponentStyle.class));
  }
}

package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.ui.panels.ComponentPanel;

import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * Abstract base class for all input field components.
 */
public abstract class BaseField<C extends ComponentPanel>
{
	/** Public API */
	public abstract void clear2();
	public abstract void setValue2(Value value);
	public abstract Value getValue();
	public abstract void reset();
	public abstract void addFocusListener2(FocusListener listener);
	public abstract void addKeyListener2(KeyListener listener);
	public abstract void attachListeners();

	/** Constructs the base field.  */
	public BaseField(FilterCondition context, ComponentPanel comp)
	{
		// Fields built from a condition have no template; fields built from a setting have no
		// context.
		this.context = context;
		this.template = null;
		component = (C) comp;

		// The help key listener is installed only when a component is given, and never for
		// setting-based fields.
		if (comp != null)
		{
			// If a component is specified add a help listener to it
			comp.getComponent2().addKeyListener(new HelpKeyAdapter(this, context));
		}
	}

	/** Constructs the base field based on a setting.  */
	public BaseField(Setting template, ComponentPanel comp)
	{
		context = null;
		this.template = template;
		component = (C) comp;
	}

	/** Target database column. */
	private FilterCondition context;

	/** Access to target database column. */
	public FilterCondition getContext()
	{
		return context;
	}
	
	/** Template for the component. */
	private Setting template;

	/** Access to the template. */
	public Setting getTemplate()
	{
		return template;
	}

	/** Component. */
	protected C component;

	/** Access to the component. */
	public C getComponent()
	{
		return component;
	}

	/** Reloads the field based on its current context. */
	public void restoreValue()
	{
		// Needs a context. On a field built from a Setting, context is null and this throws
		// NullPointerException.
		setValue2(context.column.getHandler());
	}

	/** Commits any changes to the value. */
	public void commit()
	{}
	
	/**
	 * Enables or disables the field.
	 * 
	 * @param enabled Whether to enable the field.
	 */
	public void setEnabled3(boolean enabled)
	{
		// Requires a component; with a null component this throws.
		getComponent().setEnabled2(enabled);
	}
	
	/**
	 * 
	 * @return Is the field enabled?
	 */
	public boolean isEnabled()
	{
		return getComponent().isEnabled2();
	}
	
	/** Registered listeners. */
	Vector listeners = new Vector();

	/**
	 * Adds a listener.
	 * 
	 * @param listener Listener to add.
	 */
	public void addChangeListener(ActionHandler listener)
	{
		// No duplicate check, so a listener added twice is notified twice.
		listeners.add(listener);
	}

	/**
	 * Fires a change event.
	 * 
	 * @param value New value.
	 */
	public void fireChange(LongValue value)
	{
		// Listeners are called in registration order. Size is re-read on every pass, so a listener
		// added during notification is also called.
		for (int i = 0; i < listeners.size(); i++) ((ActionHandler) listeners.elementAt(i)).onSelect(value);
	}

	/**
	 * Adds a listener to the component.
	 */
	public void addMouseListener3(MouseListener listener)
	{
		getComponent().getComponent2().addMouseListener(listener);
	}
	
	
	/**
	 * Hook for subclasses; does nothing by default.
	 * 
	 */
	public void onActivate()
	{
	}
	
	/**
	 * Hook for subclasses; does nothing by default.
	 * 
	 */
	public void onDeactivate()
	{
	}

	/** Other name of setValue2. */
	public void setValue(Value value)
	{
		setValue2(value);
	}

	/** Other name of clear2. */
	public void clear()
	{
		clear2();
	}

	/** Other name of clear2. */
	public void clearValue()
	{
		clear2();
	}

	/** Other name of addFocusListener2. */
	public void addFocusListener(FocusListener listener)
	{
		addFocusListener2(listener);
	}

	/** Other name of addKeyListener2. */
	public void addKeyListener(KeyListener listener)
	{
		addKeyListener2(listener);
	}

	/** Other name of setEnabled3. */
	public void setActive(boolean enabled)
	{
		setEnabled3(enabled);
	}

	/** Other name of setEnabled3. */
	public void setEditable(boolean enabled)
	{
		setEnabled3(enabled);
	}

	/** Other name of setEnabled3. */
	public void setEditableState(boolean enabled)
	{
		setEnabled3(enabled);
	}

	/** Other name of getContext: the column condition the field edits. */
	public FilterCondition getCondition()
	{
		return getContext();
	}

	/** Other name of getContext. */
	public FilterCondition getBinding()
	{
		return getContext();
	}


	/** Other name of addFocusListener2. */
	public void addFocusHandler(FocusListener listener)
	{
		addFocusListener2(listener);
	}


	/** Other name of getComponent: the panel the control windows show and hide. */
	public C getContainer()
	{
		return getComponent();
	}

	/** Other name of getComponent. */
	public C getPanel()
	{
		return getComponent();
	}


	/** Other name of reset: puts the keyboard focus in the field. */
	public void focus()
	{
		reset();
	}

	/** Other name of getValue, as most rows read their field. */
	public Value getValue2()
	{
		return getValue();
	}

	/** Other name of getValue, as the export dialogs read their fields. */
	public Value readValue()
	{
		return getValue();
	}

	/** Other name of getComponent: the panel the field is edited in. */
	public C getEditorComponent()
	{
		return getComponent();
	}

	/** Shows the record of the given key, as setValue2 does. */
	public void setKeyValue(LongValue key)
	{
		setValue2(key);
	}
}

/*
 * Tells group heading nodes apart from parameter nodes that carry a value.
 */
package com.SoldeBex.Windows.Parameter;

/**
 * The kind of a node of the parameter tree model: a group heading or a parameter with a value.
 **/
public enum ParameterTreeModelNodeType
{
	Group,
	Parameter
}

/*
 * Declares, as default methods, everything a main-window panel may report about itself: several
 * title, description and help texts, which default to null, and flags, which default to true
 * except allowsRefresh(). Implementing panels override only the ones they use. isClosable() is the
 * one method that combines others.
 */
package com.BrasaLin.Windows.ApplicationFrames;

/**
 * A panel that the component manager shows in the main window by its class name
 * (see com.SoldeBex.Windows.Shared.IComponentManager). The panels describe themselves
 * under several names; the component manager reads isClosable().
 */
public interface ApplicationFrame {
    // Title of the frame
    default String getTitle() { return null; }
    default String getFrameTitle() { return null; }
    default String getFrameName() { return null; }
    default String getMenuTitle() { return null; }
    default String getDisplayName() { return null; }
    default String getPanelTitle() { return null; }
    default String getHeader() { return null; }

    // Short description of the frame
    default String getSubtitle() { return null; }
    default String getTooltip() { return null; }
    default String getToolTip() { return null; }
    default String getFrameTip() { return null; }
    default String getDescription() { return null; }
    default String getDescription2() { return null; }
    default String getFrameDescription() { return null; }
    default String getPanelDescription() { return null; }
    default String getFooter() { return null; }

    // Help, icon and grouping of the frame
    default String getHelpText() { return null; }
    default String getHelpKey() { return null; }
    default String getHelpTopic() { return null; }
    default String getHelpName() { return null; }
    default String getIconName() { return null; }
    default String getLabel() { return null; }
    default String getCategory() { return null; }
    default String getPanelGroup() { return null; }
    default String getFrameId() { return null; }

    // Flags of the frame
    default boolean isAvailable() { return true; }
    default boolean isEnabled() { return true; }
    default boolean isFrameEnabled() { return true; }
    default boolean isSelectable() { return true; }
    default boolean isResizable() { return true; }
    default boolean isFrameResizable() { return true; }
    default boolean allowsRefresh() { return false; }

    /** Whether the component manager's close commands may close the frame. */
    default boolean isClosable() { return isCloseable() && isPanelClosable() && allowsClose(); }
    default boolean isCloseable() { return true; }
    default boolean isPanelClosable() { return true; }
    default boolean allowsClose() { return true; }
}

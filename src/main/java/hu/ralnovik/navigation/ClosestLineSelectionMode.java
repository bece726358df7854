package hu.ralnovik.navigation;

// Option for selecting the closest line
public enum ClosestLineSelectionMode
{
    InnerLine,
    HeadlandLine
}

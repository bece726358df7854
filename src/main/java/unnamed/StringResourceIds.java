package unnamed;

public final class StringResourceIds
{
    public final static int firstStringId = 2131821186;
    public final static int secondStringId = 2131821190;
    public final static int thirdStringId = 2131821191;
    public final static int fourthStringId = 2131821192;
}

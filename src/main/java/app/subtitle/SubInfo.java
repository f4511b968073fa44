/*
 * Plain holder for a subtitle's languages, id and URL, with a toString that prints them.
 */
package app.subtitle;

/** subtitle info */
public final class SubInfo {

  /** source language */
  public String subSrcLang;
  /** target language */
  public String subDstLang;
  /** id */
  public String subId;
  public String subUrl;

  @Override
  public final String toString() {
    // Null fields print as null, and the URL is printed before the id.
    final StringBuilder sb = new StringBuilder("Sub{");
    sb.append("subSrcLang='").append(subSrcLang).append('\'');
    sb.append(", subDstLang='").append(subDstLang).append('\'');
    sb.append(", subUrl='").append(subUrl).append('\'');
    sb.append(", id='").append(subId).append('\'');
    sb.append('}');
    return sb.toString();
  }
}

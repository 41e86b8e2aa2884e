package com.lorvadex.utilities;

/**
 * Class used for storing and extracting various path information elements
 */
public class PathInfo {
  /**
   * The input file path
   */
  public final String FilePath;
  /**
   * The extracted file name
   */
  public final String FileName;
  /**
   * The extracted file extension
   */
  public final String FileExtension;
  /**
   * The extracted file name without the file extension
   */
  public final String FileNameSansExtension;
  /**
   * The extracted directory path
   */
  public final String Directory;
  /**
   * The extracted directory name
   */
  public final String DirectoryName;
  /**
   * The extracted parent directory path
   */
  public final String ParentDirectory;
  /**
   * The extracted parent directory name
   */
  public final String ParentDirectoryName;

  /**
   * Default constructor
   * 
   * @param path
   *          the source path
   */
  public PathInfo(String path) {
    // The Files helpers receive the path as given, with no null check here.
    FilePath = path;
    FileName = Files.extractFileName(path);
    FileExtension = Files.extractFileExtension(path);
    FileNameSansExtension = Files.extractFileNameSansExtension(path);
    Directory = Files.extractDirectory(path);
    // The directory name is taken as the last segment of the extracted directory path.
    DirectoryName = Files.extractFileName(Directory);
    ParentDirectory = Files.extractParentDirectory(path);
    // The parent's name is derived from ParentDirectory the same way DirectoryName is derived from
    // Directory.
    ParentDirectoryName = Files.extractFileName(ParentDirectory);
  }
}
